package com.miterix.domain.billing.model.query

/**
 * fieldValue is read according to fieldType, so leaving fieldType out searches by card number.
 */
data class ActiveListQueryReq(
    val fieldValue: String,
    val fieldType: Long = 1L // 缺省值为1, 可选: 1 卡号/ 2 姓名/ 3 电脑组
)
