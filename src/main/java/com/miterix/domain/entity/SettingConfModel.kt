package com.miterix.domain.entity

/**
 * 机器设置项，随缓存配置 JSON 的 settingConf 一起由 Gson 读入；值为 "true" / "false" 字符串。
 */
class SettingConfModel {
    /**
     * 全自助开卡："true" 时开卡必须带人脸特征
     */
    var fullSelfOpenCard: String = "false"
}
