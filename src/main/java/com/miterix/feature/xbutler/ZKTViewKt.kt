@file:JvmName("ZKTViewKt")

package com.miterix.feature.xbutler

import com.valvora.alogx.ALog
import com.valvora.sikcore.extension.toJson
import com.valvora.sikencrypt.EncryptUtils
import com.miterix.data.config.encrypt.XGuanJiaConfig
import com.miterix.domain.common.config.Config
import com.miterix.domain.utils.sdk.GlobalSDK

/**
 * 加载咨客图页面：把 netBarCode 与 mac 加密为 envInfo 参数后拼入 URL 并加载。
 */
fun ZKTView.loadZKT() {
    // The algorithm comes from XGuanJiaConfig.defaultConfig.
    val algorithm = EncryptUtils.getAlgorithm(XGuanJiaConfig.defaultConfig)

    val envData = hashMapOf(
        "netBarCode" to Config.registerNum,
        "mac" to (GlobalSDK.sdkUtils.getMachineId() ?: "")
    )
    val envDataJson = envData.toJson()
    // Hex output needs no URL escaping inside the envInfo query parameter.
    val encrypted = algorithm.encryptToHex(envDataJson.toByteArray(Charsets.UTF_8))
    val url = "https://xmp.example/selfscreen/#/cloudBookZK?envInfo=$encrypted"
    ALog.i("咨客图URL:$url")
    // loadUrl skips it while the page still shows this exact URL.
    loadUrl(url)
}
