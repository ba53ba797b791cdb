/*
 * Builds a fresh TollSystemDevModel from a local real-name device config. Each boolean switch
 * becomes a 1/0 integer flag, the similarity limit is converted to Float, and a null operation
 * list is stored as an empty string.
 */
package com.miterix.domain.audit.realname.model.mapper

import com.miterix.domain.audit.realname.model.config.RealNameDeviceConfig
import com.miterix.domain.entity.TollSystemDevModel

import javax.inject.Inject
import javax.inject.Singleton

/**
 * ClassName: RealNameToTollSystemDevModelMapper
 * Description: RealNameDeviceConfig 与 TollSystemDevModel 的字段映射。
 */
@Singleton
class RealNameToTollSystemDevModelMapper @Inject constructor() {

    /**
     * 基于本地配置创建新的 TollSystemDevModel。
     */
    fun createNew(config: RealNameDeviceConfig): TollSystemDevModel {
        return TollSystemDevModel().apply {
            serialNo = config.serialNo
            certValidateFlag = config.enableCertValidate.toFlagInt()
            similarityLimit = config.similarityLimit.toFloat()
            QRSwitch = config.enableQrRealName.toFlagInt()
            noCertSwitch = config.enableNoCertRealName.toFlagInt()
            noCertPaySwitch = config.requireNoCertPay.toFlagInt()
            // A missing operation-list JSON is written as an empty string, so this field is never
            // set to null.
            operationList = config.operationListJson ?: ""
            QRNeedPhoto = config.qrNeedLivePhoto.toFlagInt()
            noCertFee = config.noCertFee
            verifyFee = config.verifyFee
        }
    }

    /**
     * Maps true to 1 and false to 0, so enableQrRealName = true gives QRSwitch = 1.
     */
    private fun Boolean.toFlagInt(): Int = if (this) 1 else 0
}
