/*
 * Holds identity card fields for QR activation; only idNo and name must be given, and every other
 * field defaults to null.
 */
package com.miterix.domain.audit.realname.model.qr

data class QrActivateIdentity(
    val idNo: String,
    val name: String,
    val gender: String? = null,
    val nation: String? = null,
    val birth: String? = null,
    val address: String? = null,
    val depart: String? = null,
    val useLife: String? = null,
    val idPhotoBase64: String? = null,
    val livePhoto: String? = null,
)
