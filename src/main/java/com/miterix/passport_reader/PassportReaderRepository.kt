/*
 * Suspending operations for a passport reader: choose the read mode, trigger a single read, and
 * query the read result and status.
 */
package com.miterix.passport_reader

import com.miterix.domain.hardware.passport.CommonRsp
import com.miterix.domain.hardware.passport.PassportResult

interface PassportReaderRepository {

    /**
     * The manual flag selects the mode, and the response may be null.
     */
    suspend fun setPassportReaderMode(manual: Boolean): CommonRsp<Any>?

    suspend fun getReadResult(): PassportResult?

    suspend fun readOnce(): CommonRsp<Any>?

    suspend fun getStatus(): CommonRsp<Any>?
}
