package com.miterix.shared.utils

import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Process
import kotlin.system.exitProcess

object AppUtils {

    /**
     * 重启应用：以新任务启动本应用的启动页，然后结束当前进程
     */
    @JvmStatic
    fun restartApp(context: Context) {
        val intent = context.packageManager.getLaunchIntentForPackage(context.packageName)
        if (intent != null) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
            context.startActivity(intent)
        }
        killApp()
    }

    /**
     * 获取指定包名应用的版本名，未安装时返回空串
     */
    @JvmStatic
    fun getAppVersion(context: Context, packageName: String): String {
        return try {
            context.packageManager.getPackageInfo(packageName, 0).versionName ?: ""
        } catch (e: PackageManager.NameNotFoundException) {
            ""
        }
    }

    /**
     * 结束当前进程
     */
    @JvmStatic
    fun killApp() {
        Process.killProcess(Process.myPid())
        exitProcess(0)
    }
}
