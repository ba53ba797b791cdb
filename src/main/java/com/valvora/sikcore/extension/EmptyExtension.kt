@file:OptIn(ExperimentalContracts::class)

package com.valvora.sikcore.extension

import kotlin.contracts.ExperimentalContracts
import kotlin.contracts.contract

/**
 * 判空：null、空字符串、空集合、空 Map、空数组均视为空
 */
fun Any?.isNullOrEmpty(): Boolean {
    contract { returns(false) implies (this@isNullOrEmpty != null) }
    return when (this) {
        null -> true
        is CharSequence -> isEmpty()
        is Collection<*> -> isEmpty()
        is Map<*, *> -> isEmpty()
        is Array<*> -> isEmpty()
        else -> false
    }
}
