/*
 * Builds self-service page addresses from a base URL that is re-read on every access. The base URL
 * comes from a local file when that file exists and is not empty, and from a fixed default
 * otherwise. Each page getter appends a path number and an open envinfo key for callers to fill.
 */
package com.miterix.domain.xiongsy

import android.annotation.SuppressLint
import com.valvora.sikcore.extension.exists
import com.valvora.sikcore.file.FileUtils

@SuppressLint("SdCardPath")
object XiongShiYeApiUrils {

    const val LOCAL_BASE_URL_FILE_PATH = "/sdcard/xiongShiYeBaseUrl"

    // A base URL stored in the local file overrides the default one
    val BASE_URL: String
        get() = if (LOCAL_BASE_URL_FILE_PATH.exists()) {
            // Only newlines are removed, so a carriage return or spaces in the file stay in the
            // URL.
            FileUtils.loadFileAsString(LOCAL_BASE_URL_FILE_PATH).replace("\n", "")
        } else {
            ""
        }.ifEmpty {
            "https://selfservice.partner-two.example/#/pages/Auth/Auth?"
        }


    /**
     * A getter rather than a constant, so edits to the override file apply on the next read.
     */
    val RECHARGE_URL: String
        get() = BASE_URL + "path=5&envinfo="
    val SELF_PACKAGE_URL: String
        get() = BASE_URL + "path=2&envinfo="
    val SHOPPING_URL: String
        get() = BASE_URL + "path=1&envinfo="
    val NEW_MEMBER_URL: String
        get() = BASE_URL + "path=4&envinfo="
    val OTA_URL: String
        get() = BASE_URL + "path=3&envinfo="

}
