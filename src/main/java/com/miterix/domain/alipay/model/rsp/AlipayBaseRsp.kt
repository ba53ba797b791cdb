/*
 * Open base response carrying a mutable message and numeric code, defaulting to empty text and
 * zero.
 */
package com.miterix.domain.alipay.model.rsp

open class AlipayBaseRsp(var msg: String = "",
                         var code: Int = 0) {
}
