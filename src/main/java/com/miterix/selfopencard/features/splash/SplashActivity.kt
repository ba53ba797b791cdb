/*
 * Launch screen that hides the system bars, makes sure storage access is granted, then opens
 * MainActivity or ConfigActivity. On API 30 and above without all-files access, it sends the user
 * to a settings page once, trying three intents in turn. onRestart reruns the check when the user
 * comes back. Below API 30, or once access exists, PermissionHelper asks for permissions. Success
 * routes by Config.setConfig, failure shows a toast, and both finish the splash.
 */
package com.miterix.selfopencard.features.splash

import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.provider.Settings
import androidx.appcompat.app.AppCompatActivity
import androidx.core.net.toUri
import com.miterix.domain.common.config.Config
import com.miterix.selfopencard.features.config.ConfigActivity
import com.miterix.selfopencard.features.main.MainActivity
import com.miterix.shared.utils.PermissionHelper
import com.miterix.shared.utils.toast.ToastUtils
import com.miterix.vendor.SDKUtils
import dagger.hilt.android.AndroidEntryPoint
import javax.inject.Inject

@AndroidEntryPoint
class SplashActivity : Hilt_SplashActivity() {

    // 30+ 只跳转一次“所有文件访问”设置页
    private var askedAllFilesOnce = false

    /**
     * Hilt injects this during super.onCreate, so it is ready when hideNavAndStatus runs.
     */
    @Inject
    lateinit var  sdkUtils : SDKUtils
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        hideNavAndStatus()
        routeIfPossible()
    }

    override fun onRestart() {
        super.onRestart()
        // Runs after returning from settings; if access is still missing, the flag is already set
        // and routing stops at the bare return.
        routeIfPossible()
    }

    private fun routeIfPossible() {
        // 1) 先确保“所有文件访问”或常规读写权限已授权
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            // 30+：必须 MANAGE_EXTERNAL_STORAGE
            if (!Environment.isExternalStorageManager()) {
                if (!askedAllFilesOnce) {
                    // Set before any launch so a return to this screen never opens settings again.
                    askedAllFilesOnce = true
                    // 跳到系统“所有文件访问”设置页
                    try {
                        // 标准 Action
                        val i1 = Intent(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION).apply {
                            // The package URI points the settings page at this app's own entry.
                            data = "package:$packageName".toUri()
                        }
                        startActivity(i1)
                        return
                    } catch (_: Exception) { }

                    // 兜底
                    try {
                        // This fallback sends no package data, so it opens the general list rather
                        // than this app's entry.
                        val i2 = Intent("android.settings.MANAGE_ALL_FILES_ACCESS_PERMISSION")
                        startActivity(i2)
                        return
                    } catch (_: Exception) { }

                    // 最终兜底：跳“应用详情”
                    val i3 = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS).apply {
                        data = "package:$packageName".toUri()
                    }
                    // Unlike the two tries above, this last launch is not wrapped, so an exception
                    // here propagates.
                    startActivity(i3)
                    return
                }
                // Already sent to settings once; the screen stays as it is until access is granted
                // and onRestart runs.
                return
            }
        } else {
            // Below API 30 there is no all-files check, and routing goes straight to the
            // permission request.
            checkAndRequestPermissionsThenGo()
            return
        }

        // 2) 全部就绪 -> 判断目标去处并跳转
        checkAndRequestPermissionsThenGo()
    }

    /**
     * 检查并请求权限，通过后跳转到目标页面。
     */
    private fun checkAndRequestPermissionsThenGo() {
        // The first lambda runs when permissions are granted, and the second when they are not.
        PermissionHelper.checkAndRequestPermissions({
            val target = if (Config.setConfig) {
                MainActivity::class.java
            } else {
                ConfigActivity::class.java
            }
            startActivity(Intent(this, target))
            // Finishing removes the splash, so back does not return to it.
            finish()
        }, {
            ToastUtils.toast("权限获取失败")
            finish()
        })
    }

    private fun hideNavAndStatus() {
        sdkUtils.hideNavAndStatus()
    }
}
