/*
 * Mutable process-wide values with defaults, which any caller may overwrite.
 */
package com.miterix.shared.common

object SharedConstants {
    var isAlipayInit = false

    var versionName = "3.1.3"
    var machineType = ""
}
