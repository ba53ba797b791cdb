package com.miterix.domain.billing.model.member

/**
 * @property cardNo 卡号
 * @property idCard 身份证号
 * @property memberLevel 会员等级
 * @property userPassword 密码
 * @property usableIntegral 积分
 * @property overage 余额
 * @property reward 赠与余额
 */
data class MemberInfo(
    val cardNo: String? = null,
    val idCard: String? = null,
    val idType: Int? = null,
    val memberLevel: String? = null,
    val username: String? = null,
    val userPassword: String? = null,
    val usableIntegral: Long? = null,
    val overage: Double? = null,
    val reward: Double? = null,
    val isCreateBar: Long? = null,
    val isFakeCreate: Boolean = false,
    val cardStatus: Int? = null
)
