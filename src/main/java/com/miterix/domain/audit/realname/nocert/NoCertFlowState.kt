/*
 * Lists the stages a no-cert session can be in, starting from IDLE.
 */
package com.miterix.domain.audit.realname.nocert

enum class NoCertFlowState {
    IDLE,
    ACTIVATING,
    WAITING_RESULT,
    NEED_RETRY,
    SUCCESS,
    FAILED,
    TIMEOUT,
    CANCELED
}
