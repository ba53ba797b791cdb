package com.miterix.shared.utils

import com.tencent.mmkv.MMKV
import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty

/**
 * 属性委托：读写 MMKV 默认实例中 [name] 对应的值，未保存过时返回 [default]。
 * The type of [default] picks the stored type: Boolean, String, Int or Long.
 */
class Preference<T>(private val name: String, private val default: T) : ReadWriteProperty<Any?, T> {

    override fun getValue(thisRef: Any?, property: KProperty<*>): T {
        val mmkv = MMKV.defaultMMKV()
        @Suppress("UNCHECKED_CAST")
        return when (default) {
            is Boolean -> mmkv.decodeBool(name, default)
            is String -> mmkv.decodeString(name, default) ?: default
            is Int -> mmkv.decodeInt(name, default)
            is Long -> mmkv.decodeLong(name, default)
            else -> throw IllegalArgumentException("Preference $name: unsupported type")
        } as T
    }

    override fun setValue(thisRef: Any?, property: KProperty<*>, value: T) {
        val mmkv = MMKV.defaultMMKV()
        when (value) {
            is Boolean -> mmkv.encode(name, value)
            is String -> mmkv.encode(name, value)
            is Int -> mmkv.encode(name, value)
            is Long -> mmkv.encode(name, value)
            else -> throw IllegalArgumentException("Preference $name: unsupported type")
        }
    }
}
