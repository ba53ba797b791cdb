/*
 * Carries one string field, TTSSN, which defaults to an empty string.
 */
package com.miterix.domain.cwdr.model.rsp

data class CwdrBaiduVoiceSNRsp(
    val TTSSN : String = ""
)
