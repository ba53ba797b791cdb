/*
 * Holds one process-wide SDKUtils; reading it before assignment throws.
 */
package com.miterix.domain.utils.sdk

import com.miterix.vendor.SDKUtils

object GlobalSDK {
    lateinit var sdkUtils : SDKUtils
}
