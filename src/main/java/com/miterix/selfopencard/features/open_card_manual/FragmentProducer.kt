/*
 * Wraps one Fragment as a zero-argument function that returns that same instance on every call.
 */
package com.miterix.selfopencard.features.open_card_manual

import androidx.fragment.app.Fragment
import kotlin.jvm.internal.Lambda

internal class FragmentProducer(private val fragment: Fragment) : Lambda<Fragment>(0), () -> Fragment {
    override fun invoke(): Fragment {
        return fragment
    }
}
