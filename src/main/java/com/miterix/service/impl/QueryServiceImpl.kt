/*
 * Answers the kiosk's queries by calling the billing, cwdr, Alipay, passport-reader and real-name
 * repositories, turning each Result into a plain value or a fixed default. Most requests are built
 * from the current real-name session in sessionStore, such as the plain ID card, the member flag
 * and the cert type. Several methods write their results back into that session: member,
 * activation and online info, phone and the bind-phone flag. Global state is shared through
 * Config, MMKV and MainDataModel. No-cert payment status is polled through noCertSessionManager,
 * and the polled session is keyed by the plain ID card in noCertSessionStore.
 */
package com.miterix.service.impl

import com.google.gson.reflect.TypeToken
import com.valvora.alogx.ALog
import com.valvora.sikcore.data.ConvertUtils
import com.valvora.sikcore.date.TimeUtils
import com.valvora.sikcore.extension.exists
import com.valvora.sikcore.extension.globalGson
import com.valvora.sikcore.extension.toJson
import com.valvora.siknet.http.httpDownloadBytes
import com.tencent.mmkv.MMKV
import com.miterix.data.audit.realname.AuditRealNameRepositorySelector
import com.miterix.data.audit.realname.nocert.NoCertSessionManager
import com.miterix.domain.alipay.AlipayRepository
import com.miterix.domain.alipay.model.req.UserAvatarReq
import com.miterix.domain.alipay.model.req.UserInfoReq
import com.miterix.domain.alipay.model.rsp.UserAvatarRsp
import com.miterix.domain.alipay.model.rsp.UserInfoRsp
import com.miterix.domain.audit.realname.AuditRealNameVendor
import com.miterix.domain.audit.realname.model.activate.ConfirmActivateReq
import com.miterix.domain.audit.realname.model.phone.PhoneVerifyCodeReq
import com.miterix.domain.audit.realname.nocert.NoCertSession
import com.miterix.domain.audit.realname.nocert.NoCertSessionStore
import com.miterix.domain.billing.model.constant.IdType
import com.miterix.domain.billing.model.member.MemberInfo
import com.miterix.domain.billing.model.member.MemberQueryReq
import com.miterix.domain.billing.model.query.ActivateSessionInfo
import com.miterix.domain.billing.model.query.ActiveListQueryReq
import com.miterix.domain.billing.model.query.ChargePackageItemRsp
import com.miterix.domain.billing.model.query.ChargePackageRsp
import com.miterix.domain.billing.model.query.FlowInfo
import com.miterix.domain.billing.model.query.FlowInfoQueryReq
import com.miterix.domain.billing.model.query.OnlineQueryReq
import com.miterix.domain.billing.model.query.OnlineSessionInfo
import com.miterix.domain.billing.model.query.PhoneBusinessEventReq
import com.miterix.domain.billing.model.query.VersionQueryReq
import com.miterix.domain.billing.repository.BillingRepository
import com.miterix.domain.common.config.Config
import com.miterix.domain.common.error.errorMessageOrNull
import com.miterix.domain.cwdr.CwdrRepository
import com.miterix.domain.cwdr.model.req.CwdrChargeQrReq
import com.miterix.domain.cwdr.model.rsp.CwdrChargeQrRsp
import com.miterix.domain.cwdr.model.rsp.CwdrMainDataRsp
import com.miterix.domain.cwdr.model.rsp.CwdrSeatMapDataBody
import com.miterix.domain.cwdr.model.rsp.CwdrSelfServiceShoppingGoodsRsp
import com.miterix.domain.cwdr.model.rsp.CwdrWriteOffCardTypeRsp
import com.miterix.domain.entity.AdItemModel
import com.miterix.domain.entity.ChargeItemModel
import com.miterix.domain.entity.ChargePackageModel
import com.miterix.domain.entity.MainDataModel
import com.miterix.domain.entity.QRTypeItemModel
import com.miterix.domain.entity.TollSystemDevModel
import com.miterix.domain.entity.VersionModel
import com.miterix.domain.hardware.passport.PassportResult
import com.miterix.domain.utils.EventController
import com.miterix.feature.realname.session.OpenCardCertMode
import com.miterix.feature.realname.session.RealNameSessionStore
import com.miterix.passport_reader.PassportReaderRepository
import com.miterix.service.QueryService
import com.miterix.shared.utils.md5Hex
import com.miterix.ui_base.utils.voice.VoiceUtil
import java.util.Date
import javax.inject.Inject
import javax.inject.Singleton

/**
 * Holds no mutable fields of its own. Everything it keeps goes into sessionStore,
 * noCertSessionStore, Config, MMKV or MainDataModel, all shared with the rest of the app through
 * this one injected instance.
 */
@Singleton
class QueryServiceImpl @Inject constructor(
    internal val auditRealNameSelector: AuditRealNameRepositorySelector,
    internal val cwdrRepository: CwdrRepository,
    protected val passportReaderRepository: PassportReaderRepository,
    protected val alipayRepository: AlipayRepository,
    protected val billingRepository: BillingRepository,
    internal val sessionStore: RealNameSessionStore,
    protected val noCertSessionManager: NoCertSessionManager,
    protected val noCertSessionStore: NoCertSessionStore
) : QueryService {
    /**
     * Returns true only when the version query yields a value. A failed query returns false and
     * leaves the Config version and encrypt values as they were.
     */
    override suspend fun queryTollSystemVersion(): Boolean {
        val localVersionInfo = billingRepository.queryVersionInfo(
            VersionQueryReq(
                Config.registerNum
            )
        ).getOrNull()
        return if (null != localVersionInfo) {
            Config.tollSystemVersion = localVersionInfo.serverVersion.toString()
            // Encryption counts as on only for the exact string "1". Null, "0" or any other text
            // sets it false.
            Config.tollSystemEncrypt = "1" == localVersionInfo.encryptVersion
            true
        } else false
    }

    override suspend fun queryMainData(): CwdrMainDataRsp? {
        return cwdrRepository.getMainData().getOrNull()?.let { mainDataRsp ->
            val quickOpenCard = mainDataRsp.machine?.quickOpenCard ?: "-1"
            val file = "/sdcard/selfOpenCard/config/quickOpenCardConfig.bin"
            // When the local config file exists, quickOpenCard is forced to "0" whatever the
            // server sent. Otherwise the captured value is written back, so a null becomes "-1".
            // Both writes do nothing when machine is null.
            if (file.exists()) {
                mainDataRsp.machine?.quickOpenCard = "0"
            } else {
                mainDataRsp.machine?.quickOpenCard = quickOpenCard
            }
            val machineJson = mainDataRsp.machine.toJson()
            // Comparing JSON forms means only a real change to machine, including the
            // quickOpenCard override above, triggers the MMKV write, the ready event and the
            // refresh. refreshMainData runs only after the new JSON has been stored under
            // KEY_CWDR_CONFIG. A failed main-data request returns null before any of this runs.
            if (machineJson != MainDataModel.mainData.toJson()) {
                MMKV.defaultMMKV().encode("KEY_CWDR_CONFIG", machineJson)
                EventController.mainDataReady()
                MainDataModel.refreshMainData()
            }
            mainDataRsp.machine?.machineConfModel?.selfServiceSet?.let { selfServiceSet ->
                if (Config.quitPasswd != selfServiceSet.exitPass) {
                    Config.quitPasswd = selfServiceSet.exitPass.toString()
                }
            }
            mainDataRsp

        }
    }

    override suspend fun queryMemberInfo(): MemberInfo? {
        // Looks up membership by the plain ID card, or an empty string when there is none. The
        // result goes to setMemberInfo even when the request failed and the value is null.
        val memberInfo = billingRepository.queryMember(MemberQueryReq(sessionStore.current.idCardPlain.orEmpty())).getOrNull()
        sessionStore.setMemberInfo(memberInfo)
        // Both branches return the same value, so this check only picks the log line. A record
        // with an empty memberLevel is logged as not found but is still returned.
        return if (memberInfo?.memberLevel.isNullOrEmpty()) {
            ALog.i("没有查到会员信息:${memberInfo}")
            memberInfo
        } else {
            ALog.i("查到会员信息===>$memberInfo")
            memberInfo
        }
    }

    override suspend fun queryActivateInfo(): List<ActivateSessionInfo> {
        // Non-members are queried with "-" put before the ID card and members with the bare card.
        // For example, card "A1" is sent as "-A1" when isMember is false. A failed request counts
        // as an empty list.
        val activateInfo = if (!sessionStore.current.isMember) {
            // 非会员证件
            billingRepository.queryActiveList(ActiveListQueryReq("-" + sessionStore.current.idCardPlain.orEmpty())).getOrNull()
                ?: emptyList()
        } else {
            // 会员证件
            billingRepository.queryActiveList(ActiveListQueryReq(sessionStore.current.idCardPlain.orEmpty())).getOrNull()
                ?: emptyList()
        }

        // Only the first entry is stored in the session. An empty or failed result stores null.
        return if (activateInfo.isNotEmpty()) {
            sessionStore.setActivateInfo(activateInfo[0])
            ALog.i("查到激活信息===>$activateInfo")
            activateInfo
        } else {
            sessionStore.setActivateInfo(null)
            ALog.i("没有查到激活信息")
            activateInfo
        }
    }

    override suspend fun queryOnlineInfo(): List<OnlineSessionInfo> {
        // Uses the same "-" key rule as queryActivateInfo and stores the first online session, or
        // null when the list is empty.
        val onlineInfo = if (!sessionStore.current.isMember) {
            // 非会员
            billingRepository.queryOnlineInfo(OnlineQueryReq("-" + sessionStore.current.idCardPlain.orEmpty())).getOrNull()
                ?: emptyList()
        } else {
            // 会员
            billingRepository.queryOnlineInfo(OnlineQueryReq(sessionStore.current.idCardPlain.orEmpty())).getOrNull()
                ?: emptyList()
        }
        return if (onlineInfo.isNotEmpty()) {
            sessionStore.setOnlineInfo(onlineInfo[0])
            ALog.i("查到上机信息===>$onlineInfo")
            onlineInfo
        } else {
            sessionStore.setOnlineInfo(null)
            ALog.i("没有查到上机信息")
            onlineInfo
        }
    }

    override suspend fun queryOCRMiniQr(): String {
        return cwdrRepository.queryOCRMiniQr().getOrNull().toString()
    }

    /**
     * A timeRange of 0 starts from the oldest locally recorded charge, and any other value starts
     * that many days back. The start is moved 15 seconds earlier and the end is now plus 15
     * seconds, all in epoch seconds.
     */
    override suspend fun queryDownInfo(timeRange: Int): List<FlowInfo>? {
        // The MD5 of the plain ID card is the MMKV key for local charge records. With "-" put
        // before it, it is also the key for the first flow query.
        val md5Key = sessionStore.current.idCardPlain.orEmpty().md5Hex()
        val timeStart = if (timeRange == 0) {
            // A missing key decodes to "[]", so the list parses empty and the start falls back to
            // now minus 15 s. For example, an oldest chargeTime of 1,700,000,000,000 ms gives a
            // start of 1,699,999,985 s.
            val chargeList = MMKV.defaultMMKV().decodeString(md5Key, "[]")!!
            val chargeRecordList = globalGson.fromJson<List<ChargeItemModel>>(chargeList, object : TypeToken<MutableList<ChargeItemModel>>() {}.type)
            val sortedList = chargeRecordList.sortedBy { it.chargeTime }
            if (sortedList.isEmpty()) {
                System.currentTimeMillis() / 1000 - 15
            } else  { // 15 秒容错
                (sortedList[0].chargeTime / 1000) - 15
            }
        } else {
            (TimeUtils.offsetHour(timeRange * -24).time / 1000) - 15
        }
        var downInfo =
            billingRepository.queryFlowInfo(FlowInfoQueryReq("-" + md5Key, beginTime = timeStart, endTime = System.currentTimeMillis() / 1000 + 15)).getOrNull()

        // Only a failed first query, which gives null, triggers the retry keyed by "-" plus the
        // plain ID card. An empty list from the first query is kept and no retry is made. Each
        // query computes its own end time.
        if (null == downInfo) {
            downInfo =
                billingRepository.queryFlowInfo(FlowInfoQueryReq("-" + sessionStore.current.idCardPlain.orEmpty(), beginTime = timeStart, endTime = System.currentTimeMillis() / 1000 + 15)).getOrNull()
        }

        // Both branches return downInfo unchanged. Null versus a non-empty list only chooses the
        // log line.
        return if (downInfo.isNullOrEmpty()) {
            ALog.i("没有查到流水信息")
            downInfo
        } else {
            ALog.i("查到流水信息===>$downInfo")
            downInfo

        }
    }

    override suspend fun queryMemberBaseLevel(): String {
        var baseLevel: String? = null
        // The vendor decides the source. CHEN_SHUO asks billing directly, TIAN_BO derives the
        // level from rate info, and any other vendor gets fixed text.
        if (auditRealNameSelector.vendor == AuditRealNameVendor.CHEN_SHUO) {
            baseLevel = billingRepository.queryMemberBaseLevel().getOrNull()
        } else if (auditRealNameSelector.vendor == AuditRealNameVendor.TIAN_BO) {
            val rateInfo = billingRepository.queryRateInfo().getOrNull()
            if (rateInfo != null) {
                // Among members that have a minIntegral and are not named "临时卡", the one with the
                // smallest minIntegral supplies the name. For example, minIntegrals 0 and 100 pick
                // the 0 entry. When nothing qualifies, baseLevel stays null.
                val info = rateInfo.members.filter { it.minIntegral != null && it.name!="临时卡" }
                    .minByOrNull { it.minIntegral!! }
                if(info!=null){
                    baseLevel=info.name
                }
            }
        } else {
            baseLevel = "基础会员等级"
        }
        if (baseLevel.isNullOrEmpty()) {
            ALog.i("没有查到会员基础等级")
        } else {
            ALog.i("查到会员基础等级:${baseLevel}")
        }
        return baseLevel.toString()
    }

    override suspend fun queryCwdrWriteOffCardTypes(): List<CwdrWriteOffCardTypeRsp> {
        // A failed request gives an empty list instead of an error.
        return cwdrRepository.queryWriteOffCardType().getOrNull() ?: emptyList()
    }

    override suspend fun getDyQr(idCard: String): String? {
        return cwdrRepository.getDyQr(idCard).getOrNull()
    }

    override suspend fun queryNoCertPayStatus(
        onUpdate: suspend (NoCertSession) -> Unit
    ) {
        // Read once here and used for both confirm fields below, so a MainDataModel refresh during
        // polling does not change this request.
        val mainData = MainDataModel.mainData
        // confirmType and cashierConfirm are both taken from isTollShowConfirm of the first store config,
        // or -1 when it is absent.
        val req = ConfirmActivateReq(
            username = sessionStore.current.namePlain.orEmpty(),
            idNo = sessionStore.current.idCardPlain.orEmpty(),
            phone = sessionStore.current.phone,
            idType = sessionStore.current.certType?.code ?: IdType.ID_CARD.code,
            memberLevel = sessionStore.current.memberInfo?.memberLevel.orEmpty(),
            phoneNumber = sessionStore.current.phone,
            comType = 0L,
            payType = if (sessionStore.current.isMember) {
                // Non-members always get 1. Members with a fixedId get 1 only when the first store
                // config has isOpenCardWithTimeNeedFee equal to "0". Members without one get 0.
                // This checks for null, while feeType checks isNullOrEmpty, so an empty fixedId
                // counts as present here but not for feeType.
                if (sessionStore.current.fixedId != null ){
                    if (MainDataModel.mainData.storeConfList?.firstOrNull()?.isOpenCardWithTimeNeedFee == "0") 1L else 0L
                }else{
                    0L
                }
            } else 1L,
            // 每日签到字段
            feeType = if (sessionStore.current.fixedId.isNullOrEmpty()) 0L else 1L,
            areaDesc = sessionStore.current.areaDesc,
            cardInputType = if (sessionStore.current.openCardCertMode == OpenCardCertMode.NORMAL) {
                // The cert mode picks the cardInputType. NORMAL sends 17 and every other mode sends
                // 21.
                17
            } else {
                21
            },
            fixedId = sessionStore.current.fixedId,
            depositFee = sessionStore.current.depositFee,
            idPhoto = sessionStore.current.idPhotoBase64,
            realPhoto = sessionStore.current.livePhotoBase64,
            nation = sessionStore.current.nation.orEmpty(),
            confirmType = mainData.storeConfList?.firstOrNull()?.isTollShowConfirm?.toInt() ?: -1,
            cashierConfirm = mainData.storeConfList?.firstOrNull()?.isTollShowConfirm?.toInt() ?: -1
        )

        // Sessions are keyed by the plain ID card, the same key that userLeave and removeSession
        // take. Each update passes through handleNoCertPayStatus, which reports the outcome and
        // confirms activation for a user who has left.
        noCertSessionManager.pollUntilFinished(
            idCard = sessionStore.current.idCardPlain.orEmpty(),
            confirmActivateReq = req,
            onUpdate = { handleNoCertPayStatus(it, onUpdate) }
        )
    }

    override fun userLeave(idCard: String) {
        // Marks the session as left by storing a copy whose isLeave is true. All other fields stay
        // as they were.
        noCertSessionStore.updateSession(idCard) { session ->
            session.copy(isLeave = true)
        }
    }

    override suspend fun getChargeQr(cwdrChargeQrReq: CwdrChargeQrReq): CwdrChargeQrRsp? {
        // Returns null when the charge QR request fails.
        return cwdrRepository.queryChargeQr(cwdrChargeQrReq).getOrNull()
    }

    override suspend fun queryVerifyCode(phoneVerifyCodeReq: PhoneVerifyCodeReq): String? {
        val result = auditRealNameSelector.requestPhoneVerifyCode(phoneVerifyCodeReq)
        // A sent code gives null; on failure the error message is returned. Callers read null or
        // empty as sent and any text as the error to show.
        return if (result.isSuccess) {
            null
        } else {
            (result.errorMessageOrNull())
        }
    }

    override suspend fun queryQDDChargePackage(memberLevel:String): List<ChargePackageModel> {
        // For CHEN_SHUO the packages come straight from billing. Every other vendor builds a
        // ChargePackageRsp from rate info, and a failed rate query becomes a failure Result.
        val req = when(auditRealNameSelector.vendor){
            AuditRealNameVendor.CHEN_SHUO ->{
                billingRepository.queryChargePackage(memberLevel)
            }
            else ->{
                val queryRateInfo = billingRepository.queryRateInfo()
                if(queryRateInfo.isSuccess){
                    val queryRateInfo = queryRateInfo.getOrNull()
                    // Takes the first member whose name equals memberLevel exactly. No match, or
                    // no encourages, gives an empty list wrapped in a success rather than a
                    // failure.
                    val rateInfo = queryRateInfo?.members?.firstOrNull { it.name == memberLevel }?.encourages?.map {
                        ChargePackageItemRsp(
                            instalMonth = it.months.toString(),
                            instalReward = it.installmentReward.toString(),
                            isScaleReward = it.isScaleReward ?: false,
                            memDay = it.memberDay ?: "",
                            money = it.money.toString(),
                            reward = it.reward.toString(),
                            rewardType = it.rewardType ?: 0,
                            timeBeg = TimeUtils.formatDate(Date(it.effectiveTimeStart ?: 0L), "yyyy-MM-dd HH:mm:ss"),
                            timeEnd = TimeUtils.formatDate(Date(it.effectiveTimeEnd ?: 0L), "yyyy-MM-dd HH:mm:ss"),
                        )
                    }?.toMutableList() ?: arrayListOf()
                    Result.success(ChargePackageRsp(rateInfo,memberLevel))
                }else{
                    Result.failure(Exception("Failed to query rate info"))
                }
            }
        }
        // Both a failure and a success holding null give an empty list.
        return if (req.isSuccess) {
            req.getOrNull()?.let { ChargePackageModel.getChargePackages(it, memberLevel) } ?: arrayListOf()
        } else {
            arrayListOf()
        }
    }

    override suspend fun queryCwdrChargePackage(): ChargePackageModel {
        // Falls back to a freshly constructed ChargePackageModel when the request fails.
        return cwdrRepository.queryChargePackage().getOrNull() ?: ChargePackageModel()
    }

    override suspend fun queryUserAvatarFromAlipay(ftoken: String): UserAvatarRsp? {
        val req = UserAvatarReq(ftoken)
        val queryUserAvatar = alipayRepository.queryUserAvatar(req)
        // A failure is logged with its error message and returns null, so callers cannot tell a
        // failure from an empty avatar.
        return if (queryUserAvatar.isSuccess) {
            queryUserAvatar.getOrNull()
        } else {
            ALog.i("支付宝查询头像失败:${queryUserAvatar.errorMessageOrNull()}")
            null
        }
    }

    override suspend fun queryUserInfoFromAlipay(authCode: String): UserInfoRsp? {
        val req = UserInfoReq(authCode)
        val queryUserInfo = alipayRepository.queryUserInfo(req)
        // Follows the same rule as the avatar query: a failure is logged and returns null.
        return if (queryUserInfo.isSuccess) {
            queryUserInfo.getOrNull()
        } else {
            ALog.i("支付宝查询用户信息失败:${queryUserInfo.errorMessageOrNull()}")
            null
        }
    }

    override suspend fun queryPassportReaderResult(): PassportResult? {
        // No reader result gives null. Only a successful read downloads the avatar. An
        // unsuccessful one is returned untouched.
        return passportReaderRepository.getReadResult()?.let { passport ->
            if (passport.success()) {
                // When the download returns null, an empty byte array is encoded instead, so
                // avatarData is still set.
                val bytes = passport.avatarUrl.httpDownloadBytes(headers = hashMapOf())?.bytes ?: ByteArray(0)
                passport.copy(avatarData = ConvertUtils.bytesToBase64String(bytes))
            } else {
                passport
            }
        }
    }

    override suspend fun getPassportReaderStatus(): Pair<Int?, String?>? {
        // Returns null when the reader gives no status. Otherwise ret and msg are passed through
        // as is, and either may be null.
        return passportReaderRepository.getStatus()?.let { commonRsp ->
            Pair(commonRsp.ret, commonRsp.msg)
        }
    }

    override suspend fun getVersionInfo(): VersionModel? {
        return cwdrRepository.getVersionInfo().getOrNull()
    }

    override suspend fun queryExpiredTime(): Boolean {
        // A failed request reads as not expired, which is false.
        return cwdrRepository.queryExpiredTime().getOrNull() ?: false
    }

    override suspend fun getBarPoint(): String {
        // A failed request gives "0".
        return cwdrRepository.getBarPoint().getOrNull() ?: "0"
    }

    override suspend fun getSupportScanType(): List<QRTypeItemModel> {
        return cwdrRepository.getSupportScanType().getOrNull() ?: emptyList()
    }

    override suspend fun updateAdData(): List<AdItemModel> {
        return cwdrRepository.updateAdData().getOrNull() ?: emptyList()
    }

    override fun queryAdData(): List<AdItemModel> {
        // Not suspending, unlike updateAdData. It returns whatever cwdrRepository.queryAdData
        // gives without making a request here.
        return cwdrRepository.queryAdData()
    }

    override suspend fun getBaiduVoiceSN() {
        // Only a successful request with a non-null TTSSN changes anything. The SN is saved to
        // Config and set on VoiceUtil before init is called.
        cwdrRepository.getBaiduVoiceSN().getOrNull()?.let {
            it.TTSSN?.let { sn ->
                Config.voiceSN = sn
                VoiceUtil.getInstance().setSN(sn).init()
            }
        }
    }

    override suspend fun selfShoppingGenOrder(goodsList: List<CwdrSelfServiceShoppingGoodsRsp>): String {
        TODO("Not yet implemented")
    }

    override suspend fun getSeatMapData(): List<CwdrSeatMapDataBody> {
        return cwdrRepository.getSeatMapData().getOrNull() ?: emptyList()
    }

    override fun removeSession(idCard: String) {
        // Uses the same plain ID card key as pollUntilFinished and userLeave.
        noCertSessionStore.removeSession(idCard)
    }

    override suspend fun queryMemberNeedBindPhone() {
        val req = PhoneBusinessEventReq(
            "9",
            "",
            "",
            sessionStore.current.idCardPlain.orEmpty(),
            if (sessionStore.current.certType?.code == IdType.PASSPORT.code) {
                12
            } else {
                sessionStore.current.certType?.code ?: IdType.ID_CARD.code
            },
            "",
            sessionStore.current.nation?.let {
                // An empty nation is sent as null and a missing "族" suffix is added. For example,
                // "汉" becomes "汉族", "汉族" stays unchanged and null stays null.
                if (it.isEmpty()) null
                else if (!it.endsWith("族")) {
                    "${it}族"
                } else it
            },
            "",
            "",
            "",
            1,
        )

        val bindMobileModeRsp = billingRepository.phoneBusinessEvent(req).getOrNull()
        // A blank phone is treated the same as no phone.
        var phone: String? = bindMobileModeRsp?.phone?.takeIf { it.isNotBlank() }
        // Binding is needed only when a response arrived and either errcode is 201 or no phone
        // came back. For example, errcode 201 with a phone still needs binding and clears the
        // stored phone. A failed request gives false and stores a null phone.
        var switchBindPhone = bindMobileModeRsp != null &&
            (bindMobileModeRsp.head?.errcode == 201L || phone.isNullOrEmpty())

        if (switchBindPhone) {
            sessionStore.updatePhone(null)
        } else {
            sessionStore.updatePhone(phone)
        }
        // The second argument is 15 only when binding is needed and the dev sync enables both
        // enableMobile and checkCode. Otherwise it is null.
        sessionStore.updateNeedBindPhone(
            switchBindPhone,
            if (switchBindPhone && TollSystemDevModel.getDevSync().enableMobile && TollSystemDevModel.getDevSync().checkCode) {
                15
            } else null
        )
    }

    override suspend fun passportReadOnce() {
        // Starts a single read. The result is fetched later through queryPassportReaderResult.
        passportReaderRepository.readOnce()
    }

    override suspend fun getStoreActivity(): String? {
        // Returns null when the store activity request fails.
        return cwdrRepository.getStoreActivity().getOrNull()
    }
}
