/*
 * Holds two string key constants, each equal to its own name.
 */
package com.miterix.domain.audit.realname.config

object HuoYConstants {
    const val TOKEN_DATA = "TOKEN_DATA"
    const val TOKEN_UPDATE_TIME = "TOKEN_UPDATE_TIME"
}
