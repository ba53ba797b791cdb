package com.miterix.domain.billing.model.query

import com.miterix.domain.billing.model.constant.IdType

/**
 * @property idCard 身份证号
 * @property idType 证件类型
 * @property guid 电脑编号
 * @property deposit 押金
 * @property activeTimestamp 激活时间戳
 * @property activeTime 激活时间
 * @property tailNumber 尾号
 */
data class ActivateSessionInfo(
    val idCard: String,
    val idType: Long = IdType.ID_CARD.code.toLong(),
    val guid: String = "",
    val deposit: Double = 0.0,
    val activeTimestamp: Long = 0L,
    val activeTime: String = "",
    val tailNumber: String? = null
) {
    companion object {
        /**
         * Only idCard is set; the rest take defaults: ID card type, empty guid and activeTime,
         * zero deposit and timestamp, null tailNumber.
         */
        fun placeholderActivateSessionInfo(idCard: String): ActivateSessionInfo {
            return ActivateSessionInfo(idCard = idCard)
        }
    }


}
