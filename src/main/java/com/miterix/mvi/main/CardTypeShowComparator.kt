/*
 * Orders card type items by show in descending order, since o2 is compared against o1.
 */
package com.miterix.mvi.main

import com.miterix.domain.entity.SelectCardTypeItem

internal class CardTypeShowComparator : Comparator<SelectCardTypeItem> {
    override fun compare(o1: SelectCardTypeItem, o2: SelectCardTypeItem): Int {
        return o2.show.compareTo(o1.show)
    }
}
