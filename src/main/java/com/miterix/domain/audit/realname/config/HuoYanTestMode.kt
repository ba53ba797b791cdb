/*
 * Exposes a test-mode flag read from the default MMKV store.
 */
package com.miterix.domain.audit.realname.config

import com.tencent.mmkv.MMKV

object HuoYanTestMode {

    const val KEY_HUOYAN_TEST_MODE = "KEY_HUOYAN_TEST_MODE"

    /**
     * Reads MMKV on each access, so a stored change applies at once; an unset key gives false.
     */
    val IS_TEST_MODE: Boolean
        get() {
            val mmkv: MMKV = MMKV.defaultMMKV()
            return mmkv.decodeBool(KEY_HUOYAN_TEST_MODE, false)
        }

}
