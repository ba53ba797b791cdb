/*
 * Persists one pending install target in a private SharedPreferences file: the package name, the
 * APK path and the time it was saved. savePending overwrites any earlier target, and clearPending
 * removes all three keys together.
 */
package com.miterix.vendor

import android.content.Context
import android.content.SharedPreferences

import com.valvora.sikcore.SIKCore

object InstallWatchStore {
    private const val SP_NAME = "install_watch_store"
    private const val KEY_PENDING_PACKAGE = "pending_package"
    private const val KEY_PENDING_APK_PATH = "pending_apk_path"
    private const val KEY_PENDING_TIME = "pending_time"

    /**
     * Looked up on every call through SIKCore.application, which must be set before any method
     * here runs.
     */
    private fun sp(): SharedPreferences = SIKCore.application.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE)

    fun savePending(packageName: String, apkPath: String) {
        sp().edit()
            .putString(KEY_PENDING_PACKAGE, packageName)
            .putString(KEY_PENDING_APK_PATH, apkPath)
            .putLong(KEY_PENDING_TIME, System.currentTimeMillis())
            .apply()
    }

    fun getPendingPackage(): String? = sp().getString(KEY_PENDING_PACKAGE, null)

    fun getPendingApkPath(): String? = sp().getString(KEY_PENDING_APK_PATH, null)

    /**
     * Returns 0 when nothing is pending.
     */
    fun getPendingTime(): Long = sp().getLong(KEY_PENDING_TIME, 0L)

    fun clearPending() {
        sp().edit()
            .remove(KEY_PENDING_PACKAGE)
            .remove(KEY_PENDING_APK_PATH)
            .remove(KEY_PENDING_TIME)
            .apply()
    }
}
