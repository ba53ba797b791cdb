/*
 * Supplies the activity's default ViewModel factory, reading it fresh on each invocation instead
 * of capturing it at construction.
 */
package com.miterix.feature.init

import androidx.activity.ComponentActivity
import androidx.lifecycle.ViewModelProvider

private class DefaultViewModelFactoryProvider(
    private val activity: ComponentActivity
) : () -> ViewModelProvider.Factory {
    override fun invoke(): ViewModelProvider.Factory = activity.defaultViewModelProviderFactory
}
