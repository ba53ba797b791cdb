/*
 * Adapts the view model to Compose's pause-or-dispose lifecycle effect, so onPagePause runs
 * whenever the page pauses or leaves composition.
 */
package com.miterix.selfopencard.features.main.page

import androidx.lifecycle.compose.LifecyclePauseOrDisposeEffectResult
import com.miterix.mvi.main.MainViewModel

private class PageLifecycleEffect(
    private val viewModel: MainViewModel,
) : LifecyclePauseOrDisposeEffectResult {
    override fun runPauseOrOnDisposeEffect() {
        viewModel.onPagePause()
    }
}
