/*
 * Supplies ViewModel creation extras. It uses the optional producer's result when a producer is
 * given, and otherwise falls back to the activity's default extras.
 */
package com.miterix.feature.init

import androidx.activity.ComponentActivity
import androidx.lifecycle.viewmodel.CreationExtras

private class CreationExtrasProvider(
    private val extrasProducer: (() -> CreationExtras)?,
    private val activity: ComponentActivity
) : () -> CreationExtras {
    override fun invoke(): CreationExtras = extrasProducer?.invoke()
        ?: activity.defaultViewModelCreationExtras
}
