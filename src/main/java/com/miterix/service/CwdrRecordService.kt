/*
 * Declares suspend calls that return either nothing or a nullable String; an instance is held in
 * GlobalService.cwdrRecordService.
 */
package com.miterix.service

import com.miterix.domain.cwdr.enums.DyActiveSucEnum
import com.miterix.domain.cwdr.enums.StatusEnum
import com.miterix.domain.cwdr.model.req.CwdrNoCardResultReq

interface CwdrRecordService {
    suspend fun dyActiveSuc(idCard: String, dyActiveSucEnum: DyActiveSucEnum, reason: String)

    /**
     * errmsg may be null; a failed request returns null.
     */
    suspend fun changeOrderStatus(
        orderId: String,
        errmsg: String?,
        isSuccess: Boolean
    ): String?

    suspend fun updateVersionToServer()

    suspend fun uploadScreenTimes(screenType: String)

    /**
     * totalAllCount takes one StatusEnum value and returns a nullable String, so callers must
     * handle a null result.
     */
    suspend fun totalAllCount(statusEnum: StatusEnum): String?

    suspend fun uploadNoCertPayResult(cwdrNoCardResultReq: CwdrNoCardResultReq)
}
