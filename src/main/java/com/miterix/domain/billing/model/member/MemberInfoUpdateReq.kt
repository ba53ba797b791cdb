package com.miterix.domain.billing.model.member

import com.miterix.domain.billing.model.constant.IdType

/**
 * 更新会员信息
 * ==================== 会员相关DTO ====================
 * 会员更新
 * @param username 会员姓名
 * @param userPassword 密码
 * @param idCard 身份证号
 * @param idType 证件类型(默认为身份证)
 * @param phoneNumber 移动电话
 * @param memberLevel 会员级别
 * @param usableIntegral 积分
 */
data class MemberInfoUpdateReq(

    val username: String? = null,

    val userPassword: String? = null,

    val idCard: String? = null,

    val idType: Int = IdType.ID_CARD.code,

    val phoneNumber: String? = null,

    val memberLevel: String? = null,

    val usableIntegral: Long? = null
)
