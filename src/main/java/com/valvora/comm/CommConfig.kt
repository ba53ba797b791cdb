/*
 * Settings every channel config supplies: an id plus read and write timeouts.
 */
package com.valvora.comm

interface CommConfig {
    val id: String
    val readTimeoutMs: Int
    val writeTimeoutMs: Int
}
