/*
 * Holds process-wide billing and real-name audit repositories; each must be assigned before its
 * first read, or lateinit access throws.
 */
package com.miterix.domain.common.repository

import com.miterix.domain.audit.realname.repository.AuditRealNameRepository
import com.miterix.domain.billing.repository.BillingRepository

object GlobalRepository {
    /**
     * 计费相关的接口
     */
    lateinit var billingRepository: BillingRepository

    /**
     * 实名审核相关的接口
     */
    lateinit var auditRealNameRepository: AuditRealNameRepository
}
