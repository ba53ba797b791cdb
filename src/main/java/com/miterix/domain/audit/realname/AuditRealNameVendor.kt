/*
 * Lists the four real-name audit vendors that error values can name.
 */
package com.miterix.domain.audit.realname

/**
 * 已知的审核供应商。
 */
enum class AuditRealNameVendor {
    CHEN_SHUO,
    TIAN_BO,
    HUO_YAN,
    REN_ZI_XING
}
