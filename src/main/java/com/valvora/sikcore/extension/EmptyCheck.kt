@file:OptIn(ExperimentalContracts::class)

package com.valvora.sikcore.extension

import kotlin.contracts.ExperimentalContracts
import kotlin.contracts.contract

/**
 * 函数形式的 [isNullOrEmpty]（与扩展函数分属不同文件，避免 JVM 签名冲突）
 */
fun isNullOrEmpty(value: Any?): Boolean {
    contract { returns(false) implies (value != null) }
    return value.isNullOrEmpty()
}
