/*
 * Keeps one process-wide MachineModel parsed from the JSON saved in MMKV under KEY_CWDR_CONFIG. It
 * is loaded on the first read and reloaded on the first read after refreshMainData is called.
 */
package com.miterix.domain.entity

import com.google.gson.reflect.TypeToken
import com.valvora.sikcore.extension.globalGson
import com.tencent.mmkv.MMKV

class MainDataModel() {

    companion object {

        private var isMainDataRefresh = false

        /**
         * 刷新主机数据
         */
        @JvmStatic
        fun refreshMainData() {
            isMainDataRefresh = true
        }
        private var cachedMainData: MachineModel? = null

        @JvmStatic
        val mainData: MachineModel get() {
            // Once a refresh is requested, storage is re-read on the next call and the flag is cleared.
            if (cachedMainData == null || isMainDataRefresh) {
                isMainDataRefresh = false
                // With no saved value, "{}" parses to a MachineModel holding only constructor
                // defaults; a stored JSON null would make the !! below throw.
                val cwdrConfig = MMKV.defaultMMKV().decodeString("KEY_CWDR_CONFIG", "{}") as String
                cachedMainData =
                    globalGson.fromJson(
                        cwdrConfig,
                        object : TypeToken<MachineModel>() {}.type
                    )
            }
            return cachedMainData!!
        }
    }
}
