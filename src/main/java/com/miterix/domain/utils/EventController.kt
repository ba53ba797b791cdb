/*
 * Sends app-wide signals through the default EventBus. Every function creates a new PushModel,
 * sets a type string that subscribers must match exactly, optionally attaches a payload, and posts
 * it. The posts are not sticky, so only subscribers registered at that moment receive them.
 */
package com.miterix.domain.utils

import com.miterix.domain.entity.NoCardQRCodeModel
import com.miterix.domain.entity.PushModel
import org.greenrobot.eventbus.EventBus

/**
 * 消息事件统一发送工具类
 */
object EventController {

    /**
     * 设置栏目名
     */
    fun setBarName(barName: String) {
        val push = PushModel<Any>()
        push.data = barName
        // Subscribers receive data typed as Any and must cast it back to String for this type.
        push.type = "setBarName"
        EventBus.getDefault().post(push)
    }

    /**
     * 刷新首页数据
     */
    fun refreshOnlineData() {
        val push = PushModel<Any>()
        push.type = "refreshOnlineData"
        EventBus.getDefault().post(push)
    }

    /**
     * 设置台签
     */
    fun setTecTag(tecTag: String) {
        val push = PushModel<Any>()
        push.data = tecTag
        push.type = "setTecTag"
        EventBus.getDefault().post(push)
    }

    /**
     * 是否显示台签
     */
    fun showTecTag(isTecTagShow: Boolean) {
        val push = PushModel<Any>()
        push.data = isTecTagShow
        push.type = "showTecTag"
        EventBus.getDefault().post(push)
    }

    /**
     * 重新拉起扫码页
     */
    fun reInitScan() {
        val push = PushModel<Any>()
        push.type = "reInitScan"
        EventBus.getDefault().post(push)
    }

    /**
     * 检查更新
     */
    fun checkVersion() {
        val push = PushModel<Any>()
        push.type = "update"
        // Only this event sets code, here -1, and it carries no payload.
        push.code = -1
        EventBus.getDefault().post(push)
    }

    //无卡再见确认扣费
    fun noCardPayOnly(noCardQRCodeModel: NoCardQRCodeModel){
        val bus = EventBus.getDefault()
        val push = PushModel<Any>()
        push.data = noCardQRCodeModel
        // The payload is the caller's own NoCardQRCodeModel instance, so subscribers share that
        // object.
        push.type = "NoCardPayOnly"
        bus.post(push)
    }

    //补登录（手机号）
    fun toBindPhonePage(){
        val bus = EventBus.getDefault()
        val push = PushModel<Any>()
        push.type = "toBindPhonePage"
        bus.post(push)
    }

    //主页数据ready
    fun mainDataReady(){
        val bus = EventBus.getDefault()
        val push = PushModel<Any>()
        // This type uses snake case, unlike the others, and data is always the fixed string "1".
        push.type = "main_data_ready"
        push.data = "1"
        bus.post(push)
    }
}
