/*
 * Runtime annotation on a config class listing the classes whose annotated String properties
 * AnnotationScanner.scan should read.
 */
package com.valvora.sikcore.explain

import kotlin.annotation.AnnotationRetention
import kotlin.annotation.AnnotationTarget
import kotlin.annotation.MustBeDocumented
import kotlin.reflect.KClass

@MustBeDocumented
@Retention(AnnotationRetention.RUNTIME)
@Target(
    AnnotationTarget.CLASS
)
annotation class ScanConfig(
    val classesToScan: Array<KClass<*>>,
)
