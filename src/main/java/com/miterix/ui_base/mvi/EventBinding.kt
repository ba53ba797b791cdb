/*
 * Runs handler for each value a flow emits, collecting only while the Fragment's view lifecycle is
 * active, and returns the launched Job.
 */
package com.miterix.ui_base.mvi

import androidx.fragment.app.Fragment
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.launch

fun <T> Fragment.bindEvent(
    flow: Flow<T>,
    minActiveState: Lifecycle.State = Lifecycle.State.STARTED,
    handler: (T) -> Unit,
): Job {
    return viewLifecycleOwner.lifecycleScope.launch {
        // Collection stops below minActiveState and restarts on re-entry.
        viewLifecycleOwner.lifecycle.repeatOnLifecycle(minActiveState) {
            flow.collect { handler(it) }
        }
    }
}
