/*
 * Returns the ViewModelStore of a lazily resolved owner. The first call resolves the owner, and
 * later calls reuse that same instance.
 */
package com.miterix.selfopencard.features.open_card_manual

import androidx.lifecycle.ViewModelStore
import androidx.lifecycle.ViewModelStoreOwner
import kotlin.Lazy
import kotlin.jvm.internal.Lambda

internal class ViewModelStoreProducer<VM : ViewModelStoreOwner>(
    private val ownerDelegate: Lazy<VM>,
) : Lambda<ViewModelStore>(0), () -> ViewModelStore {

    override fun invoke(): ViewModelStore {
        return ownerDelegate.value.viewModelStore
    }
}
