package com.miterix.domain.billing.model.packet

import com.miterix.domain.audit.realname.model.billing.PostBillingReq

/**
 *出站数据包
 * @property req 计费消息
 * @property packetId 包ID
 */
data class JfOutboundPacket(
    val req: PostBillingReq,
    val packetId: Long
)
