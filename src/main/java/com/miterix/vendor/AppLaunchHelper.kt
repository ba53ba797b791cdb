/*
 * Starts another installed app's launcher activity, but only on device models listed in
 * CommonConstants.NEED_USE_PACKAGE_INSTALL_RECEIVER_MODEL. It returns true only when startActivity
 * was reached without throwing.
 */
package com.miterix.vendor

import android.content.Context
import android.content.Intent
import android.os.Build

import com.valvora.alogx.ALog
import com.miterix.shared.common.CommonConstants

object AppLaunchHelper {
    fun startApp(context: Context, packageName: String): Boolean {
        // Unlisted models return false before any lookup, so callers treat them as a failed
        // launch.
        if (Build.MODEL !in CommonConstants.NEED_USE_PACKAGE_INSTALL_RECEIVER_MODEL) {
            ALog.i("不需要使用这个接收器的型号:" + Build.MODEL)
            return false
        }
        return try {
            val launchIntent = context.packageManager.getLaunchIntentForPackage(packageName)
            if (launchIntent == null) {
                ALog.e("AppLaunchHelper: launchIntent == null, pkg=$packageName")
                false
            } else {
                // NEW_TASK is needed when the context is not an Activity, such as a receiver's
                // context.
                launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                launchIntent.addFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED)
                context.startActivity(launchIntent)
                ALog.i("AppLaunchHelper: startActivity success, pkg=$packageName")
                true
            }
        } catch (t: Throwable) {
            ALog.e("AppLaunchHelper: startActivity failed, pkg=$packageName, error=${t.message}")
            false
        }
    }
}
