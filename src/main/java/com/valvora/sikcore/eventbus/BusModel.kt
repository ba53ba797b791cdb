package com.valvora.sikcore.eventbus

/**
 * BusModel 事件总线（中介者模式，存放数据）
 * @param type 事件发送名称
 * @param code 事件类型
 */
open class BusModel<T>(
    val type: String,           //类型
    val code: Int               //类型
) {
    /**
     * Starts null. Callers set it after construction, and each subclass fixes its type.
     */
    var data :T? = null

}
