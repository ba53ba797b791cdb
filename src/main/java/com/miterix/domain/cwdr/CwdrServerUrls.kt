/*
 * Builds the server addresses the cwdr side uses. A private HOST getter reads a base address from
 * a local file on every access and turns it into a scheme, port and path prefix. When the file is
 * missing or blank, it uses a built-in host instead. Each endpoint property is a getter that
 * appends its path to HOST, so editing the file changes every later URL without a restart. The
 * fallback host and port come from MMKV with built-in defaults, and a few image, download and page
 * URLs are fixed values that ignore the file.
 */
package com.miterix.domain.cwdr

import com.valvora.alogx.ALog
import com.valvora.sikcore.extension.exists
import com.valvora.sikcore.file.FileUtils
import com.tencent.mmkv.MMKV
import com.miterix.domain.common.config.MMKVConstants

object CwdrServerUrls {
    val adhost: String = "http://img-server.example:8080/openimg/"

    /**
     * 本地文件，内容为要使用的服务器地址
     */
    val LOCAL_BASE_URL_FILE_PATH: String = "/sdcard/cwdrServerUrls"

    private val HOST: String
        get() {
            var host = ""
            if (LOCAL_BASE_URL_FILE_PATH.exists()) {
                val baseUrl = FileUtils.loadFileAsString(LOCAL_BASE_URL_FILE_PATH)
                    .replace("\n", "")
                host = if (baseUrl.isEmpty()) "" else if (baseUrl == "10.53.1.25") {
                    "http://$baseUrl:9003/openapp/"
                } else {
                    "https://$baseUrl:9000/openapp/"
                }
            }
            // This is logged before the default is applied, so a missing or blank file logs an
            // empty host.
            ALog.i("当前Host:$host")
            if (host.isEmpty()) {
                host = "https://api.service.example:9000/openapp/"
            }
            return host
        }

    /**
     * 后备服务器地址
     */
    val fallbackHost: String get() {
        val FALLBACK_HOST = MMKVConstants.KEY_CWDR_FALLBACK_HOST
        // Returns the built-in default address when no value is stored under the key.
        return MMKV.defaultMMKV().decodeString(FALLBACK_HOST, "203.0.113.10") as String
    }

    /**
     * 后备服务器端口号
     */
    val fallbackPort: Int get() {
        val FALLBACK_PORT = MMKVConstants.KEY_CWDR_FALLBACK_PORT
        // The port defaults to 9003 when nothing is stored under the key.
        return MMKV.defaultMMKV().decodeInt(FALLBACK_PORT, 9003)
    }

    /**
     * 获取当前的Host
     */
    val currentHost: String get() {
        // Unlike HOST, this yields the bare address with no scheme, port or path, and it gives the
        // specially compared address no different treatment.
        val baseUrl = if (LOCAL_BASE_URL_FILE_PATH.exists()) {
            FileUtils.loadFileAsString(LOCAL_BASE_URL_FILE_PATH)
                .replace("\n", "")
        } else {
            ""
        }
        if (baseUrl.isEmpty()) {
            return "api.service.example"
        }
        return baseUrl
    }

    /**
     * Each endpoint re-runs the HOST getter, and with it the file read, every time the property is
     * read, so each access does file I/O.
     */
    val getMainData: String get() = HOST + "Android/getMdata"

    /**
     * 更新token
     */
    val updToken: String get() = HOST + "Android/updToken"

    /**
     * 获取新版本
     */
    val getVersionData: String get() = HOST + "Android/getNewVer"

    /**
     * 服务器固件配置保存
     */
    val configUpload: String get() = HOST + "Android/saveLogin"

    val getAd: String get() = HOST + "Android/getAd"

    /**
     * This is a fixed base that the local file does not affect.
     */
    val SEAT_ICON_BASE_URL: String = "https://static.service.example/web/img/"

    val writeOffCard: String get() = HOST + "Android/cancelCard"

    val uptCardRechargeRet: String get() = HOST + "Android/uptCardRechargeRet"

    val getQR: String get() = HOST + "Android/getQR"

    val sendCode: String get() = HOST + "Android/sendCode"

    val checkCode: String get() = HOST + "Android/checkCode"

    val getReu: String get() = HOST + "Android/getReu"

    val getTtsSN: String get() = HOST + "Android/getTTSSN"

    val uploadScreenTimes: String get() = HOST + "Android/uploadScreenTimes"

    val getScanSupport: String get() = HOST + "Android/getScanSupport"

    val getGoodsByCode: String get() = HOST + "Android/getGoodsByCode"

    val updateVer: String get() = HOST + "Android/updateVer"


    /**
     * 二维码的支付状态
     */
    val changeOrderStatus: String get() = HOST + "Android/QRSucc"

    val checkWXFollow: String get() = HOST + "Android/checkSubscribe"

    val uploadNoCardResult: String get() = HOST + "Android/uploadNoCardResult"

    val checkExpiredTime: String get() = HOST + "Android/checkExpiredTime"

    val refundMoney: String get() = HOST + "Android/refundMoney"

    val uploadLog: String get() = HOST + "Android/uploadLog"

    val getDs: String get() = HOST + "Android/getDs"

    val consumeDs: String get() = HOST + "Android/consumeDs"

    val totalAllCount: String get() = HOST + "Android/totalAllCount"

    /**
     * 注销卡
     */
    val newCancelCard: String get() = HOST + "Android/newCancelCard"

    /**
     * 获取销卡类型
     */
    val getNewWriteOffCardType: String get() = HOST + "Android/getDicList"

    /**
     * 获取Mqtt相关的信息
     */
    val getMqttInfo: String get() = HOST + "Android/getMqttInfo"

    /**
     * 获取小程序二维码
     */
    val getOCRMiniQr: String get() = HOST + "Android/getOcrMiniQr"

    /**
     * 获取二维码
     */
    val getDyQr: String get() = HOST + "Android/getDyQr"

    /**
     * 开卡成功上报
     */
    val dyActiveSuc: String get() = HOST + "Android/dyActiveSuc"

    /**
     * 获取活动
     */
    val getStoreActivity: String get() = HOST + "Android/getStoreActivity"

    val smileDownloadUrl: String = "https://static.service.example/apk/smile.apk"

    /**
     * 协议地址
     */
    val protocolUrl: String = "https://api.service.example/privacy.html"

    /**
     * 获取头像的固定下载地址
     */
    val avatarDownloadUrl: String = "https://static.service.example/web/check.png"

    /**
     * 获取座椅图的数据
     */
    val getSeatMapInfo: String get() = HOST + "Android/getSeatMapInfo"
}
