package com.valvora.sikandroid.permission

import android.content.pm.PackageManager
import androidx.activity.ComponentActivity
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.content.ContextCompat
import com.valvora.sikandroid.activity.ActivityTracker
import com.valvora.sikcore.SIKCore
import java.util.concurrent.atomic.AtomicInteger

/**
 * 运行时权限申请
 */
object PermissionUtils {

    private val requestCode = AtomicInteger()

    /**
     * 申请权限：已全部授予时直接回调 true；否则在当前 Activity 上发起申请，全部授予才回调 true。
     * 当前没有可申请的 Activity 时回调 false。
     */
    @JvmStatic
    fun requestPermissions(permissions: Array<String>, callback: (isGranted: Boolean) -> Unit) {
        val denied = permissions.filter {
            ContextCompat.checkSelfPermission(SIKCore.application, it) != PackageManager.PERMISSION_GRANTED
        }
        if (denied.isEmpty()) {
            callback(true)
            return
        }
        val activity = ActivityTracker.currentActivity as? ComponentActivity
        if (activity == null) {
            callback(false)
            return
        }
        var launcher: androidx.activity.result.ActivityResultLauncher<Array<String>>? = null
        launcher = activity.activityResultRegistry.register(
            "sik_permission_${requestCode.incrementAndGet()}",
            ActivityResultContracts.RequestMultiplePermissions()
        ) { result ->
            launcher?.unregister()
            callback(denied.all { result[it] == true })
        }
        launcher.launch(denied.toTypedArray())
    }
}
