/*
 * Effect result whose disposal closes the feature dialog, whatever its owner.
 */
package com.miterix.ui_base.components

import androidx.compose.runtime.DisposableEffectResult

class GlobalFeatureDialogHostDisposable : DisposableEffectResult {
    override fun dispose() {
        GlobalFeatureDialogController.dismiss()
    }
}
