/*
 * Holds the process-wide real-name audit vendor, defaulting to CHEN_SHUO.
 */
package com.miterix.ui_base.utils.encrypt

import com.miterix.domain.audit.realname.AuditRealNameVendor

object EncryptExt {

    var auditRealNameVendor: AuditRealNameVendor = AuditRealNameVendor.CHEN_SHUO
}
