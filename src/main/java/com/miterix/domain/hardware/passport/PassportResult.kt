/*
 * Holds the fields read from an identity document, and success() decides whether the read is
 * usable.
 */
package com.miterix.domain.hardware.passport

import com.miterix.domain.billing.model.constant.IdType

data class PassportResult(
    val readState:String,
    val idNo:String,
    val name: String,
    val nameEN: String,
    val avatarUrl: String,
    val birthDateFormat: String,
    val expiredDateFormat: String,
    val avatarData: String? = null,
    val idType: IdType? = null
) {
    fun success():Boolean {
        // readState, nameEN, avatarData and idType are not checked, so a read with an empty
        // English name still counts as success.
        return idNo.isNotEmpty() &&
                name.isNotEmpty() &&
                avatarUrl.isNotEmpty() &&
                birthDateFormat.isNotEmpty() &&
                expiredDateFormat.isNotEmpty()
    }
}
