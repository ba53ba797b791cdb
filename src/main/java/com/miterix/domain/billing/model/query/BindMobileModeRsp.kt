/*
 * Response with an optional header plus mobile-binding settings; missing numbers default to zero,
 * phone to empty.
 */
package com.miterix.domain.billing.model.query

import com.miterix.domain.billing.model.common.Head

data class BindMobileModeRsp(
    val head: Head?,
    val bindMobileMode: Int = 0,
    val checkCode: Int = 0,
    val enableMobile: Int = 0,
    val phone: String = ""
)
