/*
 * Relaunches an app after a package broadcast, but only when the broadcast's package matches the
 * one stored in InstallWatchStore. A successful launch clears that pending entry, while a failed
 * one keeps it so a later broadcast can retry.
 */
package com.miterix.vendor

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

import com.valvora.alogx.ALog

/**
 * 注册以接收安装事件
 */
class PackageInstallReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent?) {
        if (intent == null) {
            ALog.e("PackageInstallReceiver: intent == null")
            return
        }

        val action = intent.action
        // For a package URI, the scheme-specific part is the bare name: package:com.example.app
        // gives com.example.app.
        val packageName = intent.data?.schemeSpecificPart

        if (packageName.isNullOrBlank()) {
            ALog.e("PackageInstallReceiver: packageName is null, action=$action")
            return
        }

        val target = InstallWatchStore.getPendingPackage()
        if (target.isNullOrBlank()) {
            ALog.i("PackageInstallReceiver: 无待处理包，忽略 action=$action, pkg=$packageName")
            return
        }

        if (target != packageName) {
            ALog.i("PackageInstallReceiver: 非目标包，target=$target, actual=$packageName, action=$action")
            return
        }

        // This value is only logged, so updates and fresh installs are handled alike.
        val replacing = intent.getBooleanExtra(Intent.EXTRA_REPLACING, false)
        ALog.i("PackageInstallReceiver: 命中目标包 action=$action pkg=$packageName replacing=$replacing")
        val success = AppLaunchHelper.startApp(context, packageName)
        if (success) {
            InstallWatchStore.clearPending()
        }
    }
}
