package com.valvora.sikcore.data

import com.valvora.sikcore.extension.toJson
import java.util.concurrent.ConcurrentHashMap

/**
 * 全局临时数据存储（内存中，进程结束即丢失），数据以 JSON 字符串保存
 */
class GlobalDataTempStore private constructor() {

    private val dataMap = ConcurrentHashMap<String, String>()

    /**
     * 保存数据，值序列化为 JSON
     */
    fun saveData(key: String, data: Any?) {
        dataMap[key] = data.toJson()
    }

    /**
     * 取出原始 JSON 字符串
     * @param isRemove true 取出后删除
     */
    fun nativeGetData(key: String, isRemove: Boolean): String? {
        return if (isRemove) dataMap.remove(key) else dataMap[key]
    }

    companion object {
        private val store: GlobalDataTempStore by lazy { GlobalDataTempStore() }

        @JvmStatic
        fun getInstance(): GlobalDataTempStore = store
    }
}
