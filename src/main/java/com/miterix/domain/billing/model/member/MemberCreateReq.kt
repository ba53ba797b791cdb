/*
 * Holds the input for creating a member; password, phone number and confirmType may be omitted and
 * then default to null.
 */
package com.miterix.domain.billing.model.member

data class MemberCreateReq(
    val userName: String,
    val userPassword: String? = null,
    val idCard: String,
    val idType: Int,
    val phoneNumber: String? = null,
    val memberLevel: String,
    val confirmType: Int? = null
)
