/*
 * Fields of an NFC passport read result; every string defaults to empty and only dg11 defaults to
 * null, so dg11 alone needs a null check.
 */
package com.miterix.passport_reader.model

data class NfcResult(
    val hzcs: String = "",
    val dg11: Dg11Info? = null,
    val sod: String = "",
    val sod_md5: String = "",
    val pic_nfc_face: String = "",
    val pic_nfc_face_md5: String = "",
    val doc_number: String = "",
    val state: String = "",
    val name: String = "",
    val truncation_name: String = "",
    val sex: String = "",
    val birth_date: String = "",
    val birth_DateFormat: String = "",
    val expired_date: String = "",
    val expired_DateFormat: String = ""
)
