/*
 * Declares the configuration and login contract, mostly as suspend calls; an instance is held in
 * GlobalService.configService.
 */
package com.miterix.service

import com.miterix.domain.audit.realname.AuditRealNameVendor
import com.miterix.domain.cwdr.model.req.SaveConfigReq
import com.miterix.domain.entity.TollSystemDevModel

interface ConfigService {
    suspend fun login(): Boolean

    suspend fun mqttLogin(): Boolean

    suspend fun checkAndLogin(): String?

    suspend fun saveConfig(saveConfigReq: SaveConfigReq): String?

    suspend fun syncDeviceConfig(): TollSystemDevModel?

    suspend fun queryBindMobileMode(tsm: TollSystemDevModel)

    /**
     * updateHost and the vendor and login-state methods are not suspend, so they can be called
     * outside a coroutine.
     */
    fun updateHost()

    fun isBillingLoggedIn(): Boolean

    fun selectVendor(vendor: AuditRealNameVendor)

    fun currentVendor(): AuditRealNameVendor
}
