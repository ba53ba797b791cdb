/*
 * Groups an app id getter, two native key getters and string key constants.
 */
package com.miterix.domain.audit.realname.config

object RenZiXingConstants {

    val appId: String
        get() = "YOUR_APP_ID"

    // 由本地库提供
    external fun getAppKey(): String
    /**
     * Both external functions need their native library loaded before the first call, or they
     * throw UnsatisfiedLinkError.
     */
    external fun getAlipayPaiboSignKey(): String
    const val CONFIG_DATA: String = "CONFIG_DATA"
    const val CAFE_ID: String = "CAFE_ID"
    const val FACE_FEE: String = "FACE_FEE"
    const val FACE_DAYS: String = "FACE_DAYS"

}
