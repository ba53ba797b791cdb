/*
 * Avatar record whose fields are all nullable Strings that default to an empty string when the
 * constructor leaves them out.
 */
package com.miterix.domain.alipay.model.rsp

data class UserAvatarBody(
        val age_check_result: String? = "",
        val uid: String? = "",
        val cert_name: String? = "",
        val cert_no: String? = "",
        val open_id: String? = "",
        val face_id: String? = "",
        val authimg_base_64: String? = ""
) {
}
