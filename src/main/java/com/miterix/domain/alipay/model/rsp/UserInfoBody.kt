/*
 * Flat record of user profile fields, each a nullable String defaulting to empty, so any argument
 * left out of the constructor yields an empty string rather than null.
 */
package com.miterix.domain.alipay.model.rsp

data class UserInfoBody(
        val user_nation: String? = "",
        val cert_type: String? = "",
        val cert_no: String? = "",
        val gender: String? = "",
        val province: String? = "",
        val city: String? = "",
        val user_id: String? = "",
        val user_name: String? = "",
        val nick_name: String? = "",
        val mobile: String? = "",
        val avatar: String? = "") {
}
