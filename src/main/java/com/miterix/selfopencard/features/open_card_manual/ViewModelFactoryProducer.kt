/*
 * Chooses the ViewModelProvider.Factory for a fragment. It uses the lazily resolved owner's
 * default factory when the owner offers one and otherwise the fragment's own default factory.
 */
package com.miterix.selfopencard.features.open_card_manual

import androidx.fragment.app.Fragment
import androidx.lifecycle.HasDefaultViewModelProviderFactory
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStoreOwner
import kotlin.Lazy
import kotlin.jvm.internal.Lambda

internal class ViewModelFactoryProducer<VM : ViewModelStoreOwner>(
    private val fragment: Fragment,
    private val ownerDelegate: Lazy<VM>
) : Lambda<ViewModelProvider.Factory>(0), () -> ViewModelProvider.Factory {

    override fun invoke(): ViewModelProvider.Factory {
        // Reading value resolves the owner on the first call, and later calls reuse that owner.
        val owner = ownerDelegate.value
        return if (owner is HasDefaultViewModelProviderFactory) {
            owner.defaultViewModelProviderFactory ?: fragment.defaultViewModelProviderFactory
        } else {
            fragment.defaultViewModelProviderFactory
        }
    }
}
