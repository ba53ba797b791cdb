/*
 * Defaults are a 400 ms merge window, a 3 second reset timeout and CR/LF dropping enabled.
 */
package com.valvora.comm

data class QrAssemblePolicy(
    val mergeWindowMs: Long = 400L,
    val resetTimeoutSeconds: Int = 3,
    val dropCrLf: Boolean = true
)
