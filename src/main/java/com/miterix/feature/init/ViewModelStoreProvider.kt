/*
 * Supplies the activity's ViewModelStore, reading it on each invocation so the function can be
 * created before the store is needed.
 */
package com.miterix.feature.init

import androidx.activity.ComponentActivity
import androidx.lifecycle.ViewModelStore

private class ViewModelStoreProvider(
    private val activity: ComponentActivity
) : () -> ViewModelStore {
    override fun invoke(): ViewModelStore = activity.viewModelStore
}
