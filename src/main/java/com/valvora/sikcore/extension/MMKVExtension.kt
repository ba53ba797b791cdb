package com.valvora.sikcore.extension

import com.tencent.mmkv.MMKV

/**
 * 删除默认 MMKV 中 key 对应的数据
 */
fun removeMMKVData(key: String) {
    MMKV.defaultMMKV().removeValueForKey(key)
}
