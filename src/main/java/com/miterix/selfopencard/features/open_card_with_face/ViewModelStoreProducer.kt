/*
 * Returns the ViewModelStore of the owner held by ownerDelegate, resolving that owner on the first
 * call.
 */
package com.miterix.selfopencard.features.open_card_with_face

import androidx.lifecycle.ViewModelStore
import androidx.lifecycle.ViewModelStoreOwner

internal class ViewModelStoreProducer(private val ownerDelegate: Lazy<ViewModelStoreOwner>) : () -> ViewModelStore {
    override fun invoke(): ViewModelStore = ownerDelegate.value.viewModelStore
}
