/*
 * Typed event carrier for the bus whose data field holds a String.
 */
package com.valvora.sikcore.eventbus

class StringBusModel(type:String,code:Int):BusModel<String>(
    type = type,
    code = code
)
