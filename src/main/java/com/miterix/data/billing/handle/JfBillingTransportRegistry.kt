/*
 * Stores one optional suspend login action that returns Result<Unit>; setting null clears it, and
 * readers get the latest value through a volatile read.
 */
package com.miterix.data.billing.handle

/**
 * 计费服务端登录动作的注册入口。
 *
 * 中文注释：
 * 1. 这里只负责保存“如何登录”的动作引用，不负责理解业务流程。
 */
object JfBillingTransportRegistry {
    @Volatile
    private var internalLoginAction: (suspend () -> Result<Unit>)? = null

    val loginAction: (suspend () -> Result<Unit>)?
        get() = internalLoginAction

    @Synchronized
    fun setLoginAction(action: (suspend () -> Result<Unit>)?) {
        internalLoginAction = action
    }
}
