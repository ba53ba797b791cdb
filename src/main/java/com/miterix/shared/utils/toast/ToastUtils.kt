/*
 * Single entry point for toasts. First use sets Toaster to centered gravity with the custom style,
 * and each show cancels the toast already on screen.
 */
package com.miterix.shared.utils.toast

import android.text.TextUtils
import android.view.Gravity
import android.widget.Toast
import com.hjq.toast.Toaster

object ToastUtils {
    init {
        Toaster.setGravity(Gravity.CENTER)
        Toaster.setStyle(CustomBlackToastStyle())
    }

    fun toast(message: String?, duration: Int) {
        Toaster.cancel()
        if (duration == Toast.LENGTH_LONG) Toaster.showLong(message) else Toaster.showShort(message)
    }

    fun toast(message: String?) {
        if (!TextUtils.isEmpty(message)) {
            // 0 is Toast.LENGTH_SHORT, so this form shows short toasts and silently skips null or
            // empty text.
            toast(message, 0)
        }
    }
}
