/*
 * Names the keys under which values are kept in MMKV storage; each value equals its constant's own
 * name.
 */
package com.miterix.domain.common.config

object MMKVConstants {

    const val KEY_CWDR_CONFIG = "KEY_CWDR_CONFIG"
    const val KEY_CWDR_AD = "KEY_CWDR_AD"
    const val KEY_CWDR_AD_REFRESH = "KEY_CWDR_AD_REFRESH"

    const val KEY_USE_NEW_FLOW = "KEY_USE_NEW_FLOW"

    /**
     * Plain val rather than const val, so reads go through the object instead of being inlined.
     */
    val KEY_CWDR_FALLBACK_HOST = "KEY_CWDR_FALLBACK_HOST"
    val KEY_CWDR_FALLBACK_PORT = "KEY_CWDR_FALLBACK_PORT"

    const val KEY_AUDIT_CONFIG = "KEY_AUDIT_CONFIG"

    const val KEY_LAST_MEMORY_ALERT_MAIL_TIME = "KEY_LAST_MEMORY_ALERT_MAIL_TIME"

    const val KEY_LAST_UPLOAD_AUDIT_SERVER_STATUS_TIME = "KEY_LAST_UPLOAD_AUDIT_SERVER_STATUS_TIME"
}
