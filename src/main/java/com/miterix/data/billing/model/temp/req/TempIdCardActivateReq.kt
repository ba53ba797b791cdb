/*
 * Request data for activating a temporary card; only user_name and id_card are non-null.
 */
package com.miterix.data.billing.model.temp.req

/**
 * id_type, deposit_fee and the four Long fields lack defaults, so callers must pass them, even as
 * null.
 */
data class TempIdCardActivateReq(
    val user_name: String,
    val id_card: String,
    val id_type: Int?,
    val phone_number: String? = null,
    val deposit_fee: Double?,
    val active_computer: String? = null,
    val area_desc: String? = null,
    val fixed_id: String? = null,
    val com_type: Long?,
    val pay_type: Long?,
    val fee_type: Long?,
    val card_input_type: Long?,
    val confirm_type: Int?=null,
    val id_photo: String? = null,
    val real_photo: String? = null,
    val nation: String? = null,
    val use_shunwang_pay: Long? = null
)
