package com.miterix.feature.realname.session

/**
 * 网证扩展数据。
 *
 * 说明：
 * - 用于承载不同网证 sceneType 下的扩展字段。
 *
 * 约定：
 * - [subType] 作为子类型 tag。
 * - [qrType] 为 WebView 协议中的 qrType 枚举值。
 * - [verifyToken] 为三方验证 token（如苏证通）。
 */
data class OnlineCertInfo(
    /** 网证子类型（苏证通/金陵等）。*/
    val subType: OnlineCertSubType?,

    /** 网证 ID。*/
    val certId: String? = null,

    /** WebView 协议中的 qrType 枚举值。*/
    val qrType: Int? = -1,

    /** 三方验证 token（如苏证通 token）。*/
    val verifyToken: String? = null,

    /** 其他扩展字段（不影响类型判定，仅用于携带）。*/
    val extraData: Map<String, String> = emptyMap()
)
