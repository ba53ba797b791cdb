/*
 * Carries a name, a code and a photo as one request value.
 */
package com.miterix.data.audit.realname.tianbo.model.req

internal data class TbCertVerifyReqDto(
    val Name: String,
    val Code: String,
    val Photo: String
)
