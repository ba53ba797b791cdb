/*
 * Turns a percentage into a fraction for the callback, so 45 becomes 0.45.
 */
package com.miterix.mvi.main

internal fun reportDownloadProgress(
    onProgress: (Float) -> Unit,
    progress: Int
) {
    onProgress(progress.toFloat() / 100)
}
