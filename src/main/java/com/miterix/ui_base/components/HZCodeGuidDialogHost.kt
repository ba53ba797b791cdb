/*
 * Collects the controller's state in a lifecycle-aware way and composes the dialog only while it
 * is visible. The dialog's dismiss and complete events go back to the controller.
 */
package com.miterix.ui_base.components

import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.key
import androidx.lifecycle.compose.collectAsStateWithLifecycle

@Composable
fun HZCodeGuidDialogHost() {
    val dialogState by HZCodeGuidDialogController.state.collectAsStateWithLifecycle()

    if (dialogState.visible) {
        // Keying on showId gives each show a fresh composition, so no remembered state inside
        // carries over from an earlier show.
        key(dialogState.showId) {
            HZCodeGuidDialog(
                onDismiss = {
                    HZCodeGuidDialogController.dismiss()
                },
                onComplete = {
                    HZCodeGuidDialogController.notifyComplete()
                }
            )
        }
    }
}
