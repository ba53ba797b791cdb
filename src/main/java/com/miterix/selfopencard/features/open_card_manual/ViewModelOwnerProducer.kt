/*
 * Wraps an owner-producing function as a zero-argument function. Each call runs ownerProducer
 * again, and nothing is cached here.
 */
package com.miterix.selfopencard.features.open_card_manual

import androidx.lifecycle.ViewModelStoreOwner
import kotlin.jvm.internal.Lambda

internal class ViewModelOwnerProducer(
    private val ownerProducer: () -> ViewModelStoreOwner,
) : Lambda<ViewModelStoreOwner>(0), () -> ViewModelStoreOwner {

    override fun invoke(): ViewModelStoreOwner {
        return ownerProducer()
    }
}
