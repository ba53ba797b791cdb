package com.miterix.feature.receiver

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import com.valvora.alogx.ALog
import com.miterix.domain.utils.sdk.GlobalSDK

/**
 * 亮屏、灭屏与解锁广播（MainActivity 动态注册）
 */
class LockScreenBroadcastReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent?) {
        when (intent?.action) {
            Intent.ACTION_SCREEN_ON -> ALog.i("LockScreenBroadcastReceiver", "亮屏")
            Intent.ACTION_SCREEN_OFF -> ALog.i("LockScreenBroadcastReceiver", "灭屏")
            Intent.ACTION_USER_PRESENT -> {
                ALog.i("LockScreenBroadcastReceiver", "解锁")
                // 解锁后重新隐藏导航栏与状态栏，保持全屏
                GlobalSDK.sdkUtils.hideNavAndStatus()
            }
        }
    }
}
