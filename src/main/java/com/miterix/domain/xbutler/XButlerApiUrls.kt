/*
 * Fixed self-service web page addresses, one per page route, each ending in an open envInfo query
 * key.
 */
package com.miterix.domain.xbutler

object XButlerApiUrls {
    /**
     * Every constant ends with "envInfo=", so callers must append an already encoded value
     * directly.
     */
    const val RECHARGE_URL = "https://xmp.partner-one.example/selfscreen/#/recharge?envInfo="
    const val SELF_PACKAGE_URL = "https://xmp.partner-one.example/selfscreen/#/selfPackage?envInfo="
    const val SHOPPING_URL = "https://xmp.partner-one.example/selfscreen/#/supermarket?envInfo="
    const val NEW_MEMBER_URL = "https://xmp.partner-one.example/selfscreen/#/newMember?envInfo="
    const val OTA_URL = "https://xmp.partner-one.example/selfscreen/#/ota/selfChargeOff?envInfo="
    const val ZIKETU_URL = "https://xmp.partner-one.example/selfscreen/#/cloudBookZK?envInfo="
}
