/*
 * Holds member update fields, all null by default except id_type, which is non-nullable and
 * defaults to the code of IdType.ID_CARD.
 */
package com.miterix.data.billing.model.member.req

import com.miterix.domain.billing.model.constant.IdType

data class BillingMemberInfoUpdateReq constructor(
    val user_name: String? = null,
    val user_password: String? = null,
    val id_card: String? = null,
    val id_type: Int = IdType.ID_CARD.code,
    val phone_number: String? = null,
    val member_level: String? = null,
    val usable_integral: Long? = null
)
