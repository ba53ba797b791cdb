/*
 * Carries only a name string, which is empty by default.
 */
package com.miterix.passport_reader.model

data class Dg11Info(
    val name: String = ""
)
