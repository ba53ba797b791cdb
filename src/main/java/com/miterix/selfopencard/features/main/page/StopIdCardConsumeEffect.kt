/*
 * Result object for a Compose DisposableEffect that stops ID card consumption for this view model
 * through the shared coordinator when disposed.
 */
package com.miterix.selfopencard.features.main.page

import androidx.compose.runtime.DisposableEffectResult
import com.miterix.mvi.main.MainViewModel
import com.miterix.ui_base.utils.id_card_reader.IdCardConsumeCoordinator

private class StopIdCardConsumeEffect(private val viewModel: MainViewModel) :
    DisposableEffectResult {
    override fun dispose() {
        IdCardConsumeCoordinator.stopConsumeIdCard(viewModel)
    }

}
