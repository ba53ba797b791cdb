/*
 * Builds a lookup from String property values to LogInfo descriptions using reflection. scan reads
 * the ScanConfig on a config class, walks each listed class's String properties and fills a shared
 * map, which getDescription then reads. Lookups find nothing until scan has run, and repeated
 * scans add to the same map.
 */
package com.valvora.sikcore.explain

import android.util.Log
import kotlin.reflect.KClass
import kotlin.reflect.KProperty1
import kotlin.reflect.full.memberProperties
import kotlin.reflect.jvm.isAccessible
import kotlin.reflect.jvm.javaField
import kotlin.reflect.typeOf

/**
 * 注解扫描类
 */
object AnnotationScanner {
    /**
     * Keyed by the property's value, not its name, so two properties holding the same string keep
     * only the last description seen.
     */
    private val fieldMap: MutableMap<String, String> = mutableMapOf()

    @OptIn(ExperimentalStdlibApi::class)
    private inline fun <reified T> KProperty1<*, *>.isTypeOf(): Boolean = this.returnType == typeOf<T>()


    fun scan(configClass: KClass<*>) {
        val scanConfig = configClass.annotations.find { it is ScanConfig } as ScanConfig?

        val classesToScan = scanConfig?.classesToScan
        Log.i("AnnotationScanner",classesToScan?.size.toString())
        scanConfig?.also {
            classesToScan?.forEach { kClass ->
                kClass.memberProperties.forEach { property ->
                    if(property.isTypeOf<String>()){
                        property.isAccessible = true
                        val field =run {
                            // The annotation on the backing field wins; the getter's annotation is
                            // used only when the field has none.
                            val fieldAnnotation = property.javaField?.getAnnotation(LogInfo::class.java)
                            val getterAnnotation = property.getter.annotations.find { it is LogInfo } as LogInfo?
                            fieldAnnotation ?: getterAnnotation
                        }
                        field?.let { annotation ->
                            try {
                                // Member properties take an instance parameter, so the getter is
                                // called with the object instance; for a class that is not an
                                // object that instance is null, the call fails and the catch below
                                // skips the property.
                                val propertyValue =
                                    if (property.parameters.isEmpty()) property.getter.call() else property.getter.call(kClass.objectInstance)
                                if(propertyValue is String){
                                    fieldMap[propertyValue] = annotation.description
                                }

                            } catch (e: Exception) {
                                println("Error accessing property '${property.name}': ${e.message}")
                            }
                        }
                    }
                }
            }
        }
    }
    /**
     * Returns null for any value that no scan has registered.
     */
    fun getDescription(value: String) :String?{
        return fieldMap[value]
    }
}
