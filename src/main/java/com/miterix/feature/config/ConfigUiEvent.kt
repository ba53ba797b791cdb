package com.miterix.feature.config

import com.miterix.feature.common.BaseUiEvent

/**
 * <b> 配置页面UI事件 </b>
 * @className : ConfigUiEvent
 */
sealed class ConfigUiEvent:BaseUiEvent() {

    // 保存返回值
    data class SaveConfigRsp(val success:Boolean,val msg:String):ConfigUiEvent()

    // 退出整个APP事件
    object QuitApp:ConfigUiEvent()
}
