/*
 * Holds app-wide settings as properties of one singleton object, covering the toll system, device,
 * interface token, MQTT connection and entry flow. Each property is delegated to Preference with a
 * key from Constants and a default value. Every read or assignment of a property therefore goes
 * through that delegate's getValue or setValue rather than a backing field. Callers share the same
 * values by reading and assigning the properties directly, and no call order is imposed here.
 */
package com.miterix.domain.common.config

import com.miterix.shared.utils.Preference

/**
 * As a Kotlin object, Config is created once on first access and is shared by every caller in the
 * process.
 */
object Config {
    /**
     * 存储应用配置，主要包含收费系统状态和收费站参数
     */
    /**
     * 储存配置状态
     */
    var setConfig by Preference(Constants.KEY_SETCONFIG, false)
    /**
     * 存储收费系统
     */
    var tollSystem by Preference(Constants.KEY_TOLLSYSTEM, "")
    /**
     * 注册码
     */
    var registerNum by Preference(Constants.KEY_REGISTERNUM, "")
    /**
     * 收费系统版本
     */
    var tollSystemVersion by Preference(Constants.KEY_TOLLSYSTEM_VERSION, "")
    /**
     * 是否加密
     */
    var tollSystemEncrypt by Preference(Constants.KEY_TOLLSYSTEM_ENCRYPT, false)
    /**
     * 服务器IP
     */
    var tollSystemServer by Preference(Constants.KEY_TOLLSYSTEM_SERVER, "")
    /**
     * 退出密码
     */
    var quitPasswd by Preference(Constants.KEY_QUITPASSWD, "")
    /**
     * 配置状态
     */
    var inConfig by Preference(Constants.KEY_INCONFIG, false)
    /**
     * 语音机序列号
     */
    var voiceSN by Preference(Constants.KEY_VOICE_SN, "")

    /**
     * Default is the Int literal 0, unlike the Long literal 0L used for tokenGetTime.
     */
    var DS by Preference(Constants.KEY_DS, 0)

    /**
     * Starts as false until some caller assigns it through the delegate.
     */
    var hasUpdate by Preference(Constants.KEY_HASUPDATE,false)

    /**
     * 接口 token
     */
    var token by Preference(Constants.KEY_TOKEN,"")

    /**
     * token 获取时间
     */
    var tokenGetTime by Preference(Constants.KEY_TOKEN_GET_TIME,0L)

    /**
     * 渠道码
     */
    var channelId by Preference(Constants.KEY_CHANNEL_ID,"")

    /**
     * mqtt的tag
     */
    var tag by Preference(Constants.KEY_TAG,"")

    /**
     * mqtt的url
     */
    var mqttUrl by Preference(Constants.KEY_MQTT_URL,"")

    /**
     * MQTT login name, kept under its own key beside mqttUrl and defaulting to an empty string.
     */
    var mqttUsername by Preference(Constants.KEY_MQTT_USERNAME,"")

    /**
     * MQTT login password, also under its own key and defaulting to an empty string.
     */
    var mqttPassword by Preference(Constants.KEY_MQTT_PASSWORD,"")

    /**
     * 公告照片url
     */
    var noticePhotoUrl by Preference(Constants.KEY_NOTICE_PHOTO_URL,"")

    /**
     * 是否使用完整包
     */
    var useFullPack by Preference(Constants.KEY_USE_FULL_PACK,false)

    /**
     * 是否有临时收费站点，默认有
     */
    var hasTempChargeSite by Preference(Constants.KEY_HAS_TEMP_CHARGE_SITE,true)

    /**
     * 流程中标记收费系统已连接成功
     */
    var connectTollSystem by Preference(Constants.IS_CONNECT_TOLL_SYSTEM,false)

    /**
     * 是否在主界面
     */
    var isInMain by Preference(Constants.IS_IN_MAIN,false)

    /**
     * 是否开启入口
     */
    var openEnter by Preference(Constants.OPEN_ENTER,false)

    /**
     * 入口完成扫描
     */
    var inScan by Preference(Constants.INSCAN,false)

    /**
     * 是否输入车牌
     */
    var input by Preference(Constants.ISINPUT,false)

    /**
     * 支付宝刷脸 sdk 签名
     */
     var alipayFaceSDKSign by Preference(Constants.ALIPAY_FACE_SDK_SIGN,"")

}
