/*
 * Exposes a test-mode flag read from the default MMKV store.
 */
package com.miterix.domain.audit.realname.config

import com.tencent.mmkv.MMKV

object RenZiXingTestMode {

    const val KEY_REN_ZI_XING_TEST_MODE = "KEY_REN_ZI_XING_TEST_MODE"

    /**
     * Reads MMKV on each access; unlike the Huo Yan flag, an unset key gives true, so test mode is
     * on by default.
     */
    val IS_TEST_MODE: Boolean
        get() {
            val mmkv: MMKV = MMKV.defaultMMKV()
            return mmkv.decodeBool(KEY_REN_ZI_XING_TEST_MODE, true)
        }

}
