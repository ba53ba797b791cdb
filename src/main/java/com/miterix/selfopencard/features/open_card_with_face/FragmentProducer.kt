/*
 * A function object that always returns the fragment it was built with.
 */
package com.miterix.selfopencard.features.open_card_with_face

import androidx.fragment.app.Fragment

internal class FragmentProducer(private val fragment: Fragment) : () -> Fragment {
    override fun invoke(): Fragment = fragment
}
