package com.miterix.domain.audit.realname.model.billing

import com.google.gson.annotations.SerializedName

/**
 * 计费消息：MsgID 为消息类型，MsgData 为(加密后的)JSON 文本，MsgLen 为 MsgData 的 UTF-8 字节数。
 * Sent as JSON to the audit service's CommonRequest relay, or framed as a JF packet over TCP.
 */
data class PostBillingReq(
    @SerializedName("SerialNo")
    var serialNo: String? = null,
    @SerializedName("MsgID")
    var msgID: Long = 0L,
    @SerializedName("MsgData")
    var msgData: String = "",
    @SerializedName("MsgLen")
    var msgLen: Int = 0,
    @SerializedName("KeepAlive")
    var keepAlive: Int = 0,
    @SerializedName("PostInfo")
    var postInfo: String? = null,
)
