/*
 * This is only an alias, so any Throwable can be its failure, not just AlipayError.
 */
package com.miterix.domain.alipay.error

typealias AlipayResult<T> = Result<T>
