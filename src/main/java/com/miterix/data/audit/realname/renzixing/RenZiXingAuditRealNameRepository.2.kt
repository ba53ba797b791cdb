package com.miterix.data.audit.realname.renzixing

import com.tencent.mmkv.MMKV
import com.miterix.data.audit.realname.BaseAuditRealNameRepository
import com.miterix.domain.audit.realname.model.config.RealNameDeviceConfig
import com.miterix.domain.audit.realname.model.config.SyncDeviceConfigReq
import com.miterix.domain.audit.realname.model.idcard.IdCardActivateReq
import com.miterix.shared.utils.md5Hex

/**
 * Real-name audit repository that builds the device configuration from local storage
 * and activates a user by ID card, keeping the pending ID card request in a map keyed
 * by the MD5 of the ID number.
 */
class RenZiXingAuditRealNameRepository : BaseAuditRealNameRepository() {

    /**
     * Kept only in memory for this instance's lifetime.
     */
    private val userIdCardTempData = HashMap<String, IdCardActivateReq>()

    override suspend fun syncDeviceConfig(
        req: SyncDeviceConfigReq,
    ): Result<RealNameDeviceConfig> {
        return Result.success(
            RealNameDeviceConfig(
                openCarProtect = true,
                close = 60,
                showIdCardScan = true,
                showFaceScan = true,
                // Face verification is enabled when a positive fee is stored
                needFaceFee = MMKV.defaultMMKV().decodeString("FACE_FEE", "0")!!.toDouble() > 0,
                openReAuth = false,
                endTime = null,
                faceFee = MMKV.defaultMMKV().decodeString("FACE_FEE", "0")!!.toDouble(),
                faceTFee = MMKV.defaultMMKV().decodeString("FACE_FEE", "0")!!.toDouble(),
                autoReco = false,
                deFlag = false,
                forceFace = false,
            )
        )
    }

    override suspend fun activateByIdCard(req: IdCardActivateReq): Result<Any> {
        // The same ID number hashes to the same key, so a repeated request replaces the earlier
        // one.
        userIdCardTempData[req.idNo.md5Hex()] = req
        return Result.success(Unit)
    }

}
