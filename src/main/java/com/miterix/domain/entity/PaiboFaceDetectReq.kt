/*
 * Immutable request made of three strings: Name, Code and Photo.
 */
package com.miterix.domain.entity

data class PaiboFaceDetectReq(
    val Name: String,
    val Code: String,
    val Photo: String,
)
