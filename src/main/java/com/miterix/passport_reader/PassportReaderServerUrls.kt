/*
 * Passport reader endpoint URLs on port 7770 of Config.tollSystemServer, each adding a path after
 * HOST.
 */
package com.miterix.passport_reader

import com.miterix.domain.common.config.Config

object PassportReaderServerUrls {

    /**
     * Computed on every access, so a changed server address shows up in each URL.
     */
    val HOST: String
        get() = "http://${Config.tollSystemServer}:7770/PassportReader"

    val SET_READER_MODE: String
        get() = "$HOST/SetReadMode"

    val GET_READ_RESULT: String
        get() = "$HOST/GetReadResult"

    val MANUAL_READ: String
        get() = "$HOST/ManualRead"

    val GET_STATUS: String
        get() = "$HOST/GetStatus"
}
