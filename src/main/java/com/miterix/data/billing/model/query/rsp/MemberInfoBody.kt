/*
 * Member account record; card_no, overage, reward, is_create_bar and card_status are nullable, and
 * only card_status defaults to null.
 */
package com.miterix.data.billing.model.query.rsp

data class MemberInfoBody(
    val card_no: String?,
    val id_card: String,
    val id_type: Int,
    val member_level: String,
    val usable_integral: Long,
    val user_password: String,
    val user_name: String,
    val overage: Double?,

    val reward: Double?,
    val is_create_bar: Long?,


    val card_status: Int? = null,


    )
