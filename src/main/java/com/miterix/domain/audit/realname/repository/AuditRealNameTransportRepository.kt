/*
 * Declares the low-level billing post calls for real-name repositories: one yields the raw reply
 * text, the other a parsed CommonResponse, both wrapped in Result.
 */
package com.miterix.domain.audit.realname.repository

import com.miterix.domain.audit.realname.AuditRealNameVendor
import com.miterix.domain.audit.realname.model.billing.PostBillingReq
import com.miterix.domain.audit.realname.model.common.CommonResponse

interface AuditRealNameTransportRepository {
    val vendor: AuditRealNameVendor

    suspend fun postBillingCommonRequest(
        postBillingReq: PostBillingReq,
        rawData: Any? = null,
    ): Result<String>

    suspend fun postBillingCommonRequestForward(
        postBillingReq: PostBillingReq,
    ): Result<CommonResponse>
}
