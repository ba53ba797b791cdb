/*
 * Holds one no-cert verification attempt as an immutable snapshot, so each change means copying it
 * with new values. The store keys these snapshots by idCard.
 */
package com.miterix.domain.audit.realname.nocert

import com.miterix.domain.audit.realname.AuditRealNameVendor
import com.miterix.domain.audit.realname.error.AuditRealNameError
import com.miterix.domain.audit.realname.model.activate.ConfirmActivateReq

/**
 * Only the identity, live photo, member and vendor fields must be given. Serial numbers, payment,
 * order, error and request fields start as null, state starts at IDLE, and both timestamps default
 * to the creation time.
 */
data class NoCertSession(
    val idCard: String,
    val name: String,
    val idType: Int,
    val livePhotoBase64: String,
    val memFlag: Int,
    val memLevel: String?,
    val vendor: AuditRealNameVendor,
    val serialNum: String? = null,
    val retrySerialNum: String? = null,
    val payCode: String? = null,
    val payQrContent: String? = null,
    val orderId: String? = null,
    val payType: Int? = null,
    val startedAt: Long = System.currentTimeMillis(),
    val lastUpdatedAt: Long = System.currentTimeMillis(),
    val state: NoCertFlowState = NoCertFlowState.IDLE,
    val lastError: AuditRealNameError? = null,
    val needVerify: Boolean = false,
    val confirmActivateReq: ConfirmActivateReq? = null,
    val isLeave: Boolean = false
)
