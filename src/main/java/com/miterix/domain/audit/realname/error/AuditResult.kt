package com.miterix.domain.audit.realname.error

/**
 * 审核结果。
 */
typealias AuditResult<T> = Result<T>
