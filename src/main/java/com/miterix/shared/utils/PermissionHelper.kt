/*
 * Requests the storage and phone-state permissions as one batch through PermissionUtils and routes
 * the outcome to the success or failed callback.
 */
package com.miterix.shared.utils

import android.Manifest
import android.os.Build
import android.util.Log
import com.valvora.sikandroid.permission.PermissionUtils
import com.miterix.shared.SharedOption

object PermissionHelper {
    // 需要申请的权限数组
    private val permissions = arrayOf(
        Manifest.permission.READ_EXTERNAL_STORAGE,
        Manifest.permission.WRITE_EXTERNAL_STORAGE,
        Manifest.permission.READ_PHONE_STATE
    )

    /**
     * 检查和请求权限
     * @param success 权限获取成功的回调
     * @param failed 权限获取失败的回调
     */
    fun checkAndRequestPermissions(
        success: () -> Unit = {},
        failed: () -> Unit = {}
    ) {
        // 请求权限
        PermissionUtils.requestPermissions(permissions = permissions) { isGranted ->
            if (isGranted) {
                Log.i("PermissionHelper", "设备型号:${Build.MODEL}")
                // The log center is initialized only after a grant, and before success runs, so
                // code in success already has it available.
                SharedOption.initLogCenter(true)
                success.invoke()
            } else {
                Log.i("PermissionHelper", "权限获取失败")
                failed.invoke()
            }
        }
    }
}
