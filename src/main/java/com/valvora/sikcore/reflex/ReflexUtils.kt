/*
 * Wraps Java reflection around the class loaded into clazz by getClassInstance, which must run
 * first because every other method reads that lateinit field. Each call returns this so calls can
 * be chained, and passes its outcome to a callback. Methods and fields are looked up only among
 * those declared on that class, with access checks turned off.
 */
package com.valvora.sikcore.reflex

import java.lang.reflect.Method

class ReflexUtils {

    lateinit var clazz: Class<*>

    fun getClassInstance(className: String): ReflexUtils {
        clazz = Class.forName(className)
        return this
    }

    /**
     * The default instance is created with clazz.newInstance() when the call is made, which needs
     * a no-argument constructor.
     */
    fun invoke(classInstance: Any = clazz.newInstance(), methodName: String, params: Array<Any>, onInvokeCallback: (result: Any?) -> Unit): ReflexUtils {
        // Finds a method declared on clazz itself, not inherited ones, by its name and the number
        // of params.
        val invokeMethod: Method = clazz.declaredMethods.first { it.name == methodName && it.parameterTypes.size == params.size }
        // first throws NoSuchElementException when nothing matches, and among same-named methods
        // with the same parameter count it takes whichever declaredMethods lists first.
        invokeMethod.isAccessible = true

        // Pass the entries of params as the method's arguments
        val invokeResult = invokeMethod.invoke(classInstance, *params)

        onInvokeCallback(invokeResult)

        return this
    }

    fun invoke(methodName: String, params: Array<Any>, onInvokeCallback: (result: Any?) -> Unit) = clazz.newInstance().let { invoke(it, methodName, params, onInvokeCallback) }

    fun getData(fieldName: String, srcObj: Any, onGetCallback: (result: Any?) -> Unit): ReflexUtils {
        val dataField = clazz.getDeclaredField(fieldName)
        dataField.isAccessible = true

        onGetCallback(dataField.get(srcObj))
        return this
    }

    fun setData(fieldName: String, srcObj: Any, targetObj: Any, onSetCallback: (result: Any?) -> Unit): ReflexUtils {
        val dataField = clazz.getDeclaredField(fieldName)
        dataField.isAccessible = true

        dataField.set(srcObj, targetObj)

        // The callback always receives Unit.
        onSetCallback(Unit)

        return this
    }

}
