/*
 * Pairs a dictionary value with its label. isSelect is declared in the body, so it stays out of
 * equals and hashCode.
 */
package com.miterix.domain.entity

import com.google.gson.annotations.Expose

data class NewWriteOffCardTypeItem(
        val dictValue: String,
        val dictLabel: String
) {
    @Expose
    var isSelect: Boolean = false
}
