/*
 * Type codes read from the callback JSON; H5CallbackParser maps each code to one result case.
 */
package com.miterix.feature.webview

object H5CallbackType {
    const val RECHARGE = 1
    const val BUY_TIME_PACKAGE = 2
    const val CREATE_MEMBER = 3
    const val BACK = 4
    const val COUNTDOWN_BACK = 5
    const val ACTIVATE_USER = 6
    const val NEW_MEMBER_SUCCESS = 7
}
