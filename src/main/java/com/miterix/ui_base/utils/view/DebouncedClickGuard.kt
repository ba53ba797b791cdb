/*
 * Lets a click through only when debounceInterval has passed since the last accepted click.
 */
package com.miterix.ui_base.utils.view

import android.os.SystemClock

internal class DebouncedClickGuard(private val debounceInterval: Long) {
    private var lastClickTime: Long = 0L

    fun canClick(): Boolean {
        val now = SystemClock.elapsedRealtime()
        // Rejected clicks keep the old timestamp, so the wait is measured from the last accepted
        // click.
        return if (now - lastClickTime >= debounceInterval) {
            lastClickTime = now
            true
        } else {
            false
        }
    }
}
