package com.miterix.selfopencard.features.open_card_with_face

import kotlinx.coroutines.flow.FlowCollector

// Tries to move on once data loading has finished.
internal class IsDataGettingCollector(
    private val fragment: OpenCardWithFaceFragment
) : FlowCollector<Boolean> {

    override suspend fun emit(value: Boolean) {
        // Only a false value triggers the jump check; true values are ignored.
        if (!value) {
            fragment.tryCheckAndJumpIfReady()
        }
    }
}
