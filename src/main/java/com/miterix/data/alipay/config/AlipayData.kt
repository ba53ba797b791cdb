/*
 * Returns the Alipay base URL and app ID from native JNI functions.
 */
package com.miterix.data.alipay.config

object AlipayData {
    external fun baseUrl(): String

    external fun appId(): String
}
