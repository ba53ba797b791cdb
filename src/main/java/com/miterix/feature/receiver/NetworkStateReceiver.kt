package com.miterix.feature.receiver

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import com.valvora.alogx.ALog
import com.miterix.domain.entity.PushModel
import org.greenrobot.eventbus.EventBus

/**
 * 网络变化广播（MainActivity 动态注册 CONNECTIVITY_ACTION）：
 * 以 type="net" 推送到 EventBus，断网时 code=-1，联网时 code=0。
 */
class NetworkStateReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent?) {
        if (intent?.action != ConnectivityManager.CONNECTIVITY_ACTION) return
        val connectivityManager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val isConnected = connectivityManager.activeNetworkInfo?.isConnected == true
        ALog.i("NetworkStateReceiver", "网络状态：${if (isConnected) "已连接" else "已断开"}")
        val push = PushModel<Any>()
        push.type = "net"
        push.code = if (isConnected) 0 else -1
        EventBus.getDefault().post(push)
    }
}
