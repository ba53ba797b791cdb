/*
 * Declares the query contract, mostly suspend calls that return lists, nullable models or strings.
 * Three members are plain calls that run without a coroutine. An instance is held in
 * GlobalService.queryService.
 */
package com.miterix.service

import com.miterix.domain.alipay.model.rsp.UserAvatarRsp
import com.miterix.domain.alipay.model.rsp.UserInfoRsp
import com.miterix.domain.audit.realname.model.phone.PhoneVerifyCodeReq
import com.miterix.domain.audit.realname.nocert.NoCertSession
import com.miterix.domain.billing.model.member.MemberInfo
import com.miterix.domain.billing.model.query.ActivateSessionInfo
import com.miterix.domain.billing.model.query.FlowInfo
import com.miterix.domain.billing.model.query.OnlineSessionInfo
import com.miterix.domain.cwdr.model.req.CwdrChargeQrReq
import com.miterix.domain.cwdr.model.rsp.CwdrChargeQrRsp
import com.miterix.domain.cwdr.model.rsp.CwdrMainDataRsp
import com.miterix.domain.cwdr.model.rsp.CwdrSeatMapDataBody
import com.miterix.domain.cwdr.model.rsp.CwdrSelfServiceShoppingGoodsRsp
import com.miterix.domain.cwdr.model.rsp.CwdrWriteOffCardTypeRsp
import com.miterix.domain.entity.AdItemModel
import com.miterix.domain.entity.ChargePackageModel
import com.miterix.domain.entity.QRTypeItemModel
import com.miterix.domain.entity.VersionModel
import com.miterix.domain.hardware.passport.PassportResult

interface QueryService {
    suspend fun queryExpiredTime(): Boolean

    /**
     * queryMainData's result is nullable, while queryCwdrWriteOffCardTypes below returns a
     * non-null List that may still be empty.
     */
    suspend fun queryMainData(): CwdrMainDataRsp?

    suspend fun queryCwdrWriteOffCardTypes(): List<CwdrWriteOffCardTypeRsp>

    suspend fun queryVerifyCode(phoneVerifyCodeReq: PhoneVerifyCodeReq): String?

    suspend fun selfShoppingGenOrder(goodsList: List<CwdrSelfServiceShoppingGoodsRsp>): String

    /**
     * queryAdData is not suspend and can run outside a coroutine; updateAdData is suspend and
     * returns the same List<AdItemModel> type.
     */
    fun queryAdData(): List<AdItemModel>

    suspend fun updateAdData(): List<AdItemModel>

    /**
     * timeRange defaults to 0, and overrides inherit that default because Kotlin forbids
     * redeclaring it. This is the only list query here whose List is nullable.
     */
    suspend fun queryDownInfo(timeRange: Int = 0): List<FlowInfo>?

    suspend fun queryOnlineInfo(): List<OnlineSessionInfo>

    suspend fun queryActivateInfo(): List<ActivateSessionInfo>

    suspend fun getSupportScanType(): List<QRTypeItemModel>

    suspend fun passportReadOnce()

    /**
     * onUpdate is itself a suspend function, so it may call other suspend functions; it receives a
     * NoCertSession each time the implementation invokes it.
     */
    suspend fun queryNoCertPayStatus(onUpdate: suspend (NoCertSession) -> Unit)

    /**
     * removeSession and userLeave both require a non-null idCard.
     */
    fun removeSession(idCard: String)

    /**
     * userLeave, like removeSession above, is not suspend.
     */
    fun userLeave(idCard: String)

    /**
     * Both Alipay lookups return nullable responses; queryUserInfoFromAlipay takes an authCode and
     * queryUserAvatarFromAlipay takes an ftoken.
     */
    suspend fun queryUserInfoFromAlipay(authCode: String): UserInfoRsp?

    suspend fun queryUserAvatarFromAlipay(ftoken: String): UserAvatarRsp?

    suspend fun getBaiduVoiceSN()

    /**
     * The result nests nulls: the Pair itself may be null, and a non-null Pair may still hold a
     * null Int, a null String, or both.
     */
    suspend fun getPassportReaderStatus(): Pair<Int?, String?>?

    suspend fun queryPassportReaderResult(): PassportResult?

    suspend fun getDyQr(idCard: String): String?

    suspend fun queryOCRMiniQr(): String

    /**
     * getStoreActivity returns a nullable String, unlike getBarPoint below, whose String type is
     * non-null.
     */
    suspend fun getStoreActivity(): String?

    /**
     * getBarPoint returns "0" when the query fails, as the implementation does.
     */
    suspend fun getBarPoint(): String

    /**
     * 根据会员的级别查询出对应的充值套餐
     */
    suspend fun queryQDDChargePackage(memberLevel: String): List<ChargePackageModel>

    /**
     * queryCwdrChargePackage returns one non-null ChargePackageModel, while queryQDDChargePackage
     * above returns a List for a given memberLevel.
     */
    suspend fun queryCwdrChargePackage(): ChargePackageModel

    suspend fun getChargeQr(cwdrChargeQrReq: CwdrChargeQrReq): CwdrChargeQrRsp?

    suspend fun queryMemberInfo(): MemberInfo?

    suspend fun queryMemberNeedBindPhone()

    /**
     * queryMemberBaseLevel returns the level text as the implementation builds it.
     */
    suspend fun queryMemberBaseLevel(): String

    /**
     * getVersionInfo returns a nullable VersionModel, while queryTollSystemVersion returns only a
     * Boolean.
     */
    suspend fun getVersionInfo(): VersionModel?

    suspend fun queryTollSystemVersion(): Boolean

    suspend fun getSeatMapData(): List<CwdrSeatMapDataBody>
}
