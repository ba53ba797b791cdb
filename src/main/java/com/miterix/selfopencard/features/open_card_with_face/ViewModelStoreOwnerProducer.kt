/*
 * Casts whatever ownerProducer returns to ViewModelStoreOwner; any other result, including null,
 * makes the cast throw.
 */
package com.miterix.selfopencard.features.open_card_with_face

import androidx.lifecycle.ViewModelStoreOwner

internal class ViewModelStoreOwnerProducer(private val ownerProducer: () -> Any?) : () -> ViewModelStoreOwner {
    override fun invoke(): ViewModelStoreOwner = ownerProducer() as ViewModelStoreOwner
}
