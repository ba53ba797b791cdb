/*
 * Carries the fields for creating a member; password, phone number and confirm_type default to
 * null.
 */
package com.miterix.data.billing.model.member.req

data class AddMemberReq constructor(
    val user_name: String?,
    val user_password: String? = null,
    val id_card: String?,
    val id_type: Int?,
    val phone_number: String? = null,
    val member_level: String?,
    val confirm_type: Int? = null
)
