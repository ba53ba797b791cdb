package com.miterix.domain.billing.model.packet

/**
 * @property sign，签名
 * @property dataSize，数据包长度
 * @property companyId,公司ID
 * @property id，包ID
 * @property body，数据包体，UTF-8编码
 */
data class JfPacket(
    val sign: Long, // unsigned int
    val dataSize: Long, // unsigned int
    val companyId: Long, // unsigned short
    val type: Long, // unsigned short
    val id: Long, // unsigned int
    val body: String // UTF-8 string
)
