/*
 * Holds one reading result as plain strings: td1 and td2, several pic fields each paired with an
 * _md5 string, and parsed holder fields such as name, sex and raw plus formatted dates.
 */
package com.miterix.passport_reader.model

/**
 * Every property defaults to an empty string, so callers can set only the fields they have, and
 * the data class gives value equality and copy() across all properties.
 */
data class OcrResult(
    val td1: String = "",

    val td2: String = "",

    val pic_full: String = "",

    val pic_full_md5: String = "",

    val pic_full_ir: String = "",

    val pic_full_ir_md5: String = "",

    val pic_full_uv: String = "",

    val pic_full_uv_md5: String = "",

    val pic_face: String = "",

    val pic_face_md5: String = "",

    val pic_mrz: String = "",

    val pic_mrz_md5: String = "",

    val doc_number: String = "",

    val state: String = "",

    val name: String = "",

    val truncation_name: String = "",

    val sex: String = "",

    val birth_date: String = "",

    val birth_DateFormat: String = "",

    val expired_date: String = "",

    val expired_DateFormat: String = "",
)
