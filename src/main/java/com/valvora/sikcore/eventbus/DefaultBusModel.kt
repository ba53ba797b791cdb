package com.valvora.sikcore.eventbus

/**
 * 默认实现类，未指定存放数据类型
 */
class DefaultBusModel(type:String,code:Int):BusModel<Any>(
    type = type,
    code = code
)
