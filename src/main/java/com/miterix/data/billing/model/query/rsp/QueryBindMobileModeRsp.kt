package com.miterix.data.billing.model.query.rsp

import com.miterix.domain.billing.model.common.Head

// Query bind mobile mode Response
data class QueryBindMobileModeRsp(
    val head: Head,
    val bindmobilemode: Int?,
    val checkcode: Int?,
    val enablemobile: Int?,
    val phone: String?
)
