/*
 * Backs the no-certificate real-name screens with one-shot LiveData calls, each run on
 * Dispatchers.IO when it is observed. Most of them read the current session from sessionStore to
 * build a request, call queryService or operationService, and emit the outcome once. getUserData
 * merges member, activation and online queries into one UserModel. getUserInfoAndAvatar runs two
 * third-party lookups concurrently and pairs them. queryNoCertPayStatus is the only path here that
 * writes the screen state instead of returning LiveData.
 */
package com.miterix.feature.nocert

import androidx.lifecycle.LiveData
import androidx.lifecycle.liveData
import com.valvora.alogx.ALog
import com.valvora.sikcore.extension.isNullOrEmpty
import com.miterix.domain.alipay.model.rsp.UserAuthResult
import com.miterix.domain.alipay.model.rsp.UserAvatarBody
import com.miterix.domain.alipay.model.rsp.UserInfoBody
import com.miterix.domain.audit.realname.AuditRealNameVendor
import com.miterix.domain.audit.realname.model.idcard.IdCardActivateReq
import com.miterix.domain.audit.realname.model.nocert.NoCertActivateReq
import com.miterix.domain.billing.model.constant.IdType
import com.miterix.domain.billing.model.mapper.MemberInfoMapper
import com.miterix.domain.entity.MainDataModel
import com.miterix.domain.entity.UserModel
import com.miterix.feature.realname.session.RealNameSessionStore
import com.miterix.service.ConfigService
import com.miterix.service.CwdrRecordService
import com.miterix.service.OperationService
import com.miterix.service.QueryService
import com.miterix.ui_base.realname.RealNameBaseViewModel
import javax.inject.Inject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.supervisorScope

/**
 * Only queryService is kept as a property of this class; the other dependencies go to
 * RealNameBaseViewModel, whose configService, operationService, sessionStore and _state are used
 * below.
 */
class NoCertViewModel @Inject constructor(
    private val queryService: QueryService,
    configService: ConfigService,
    operationService: OperationService,
    sessionStore: RealNameSessionStore,
    cwdrRecordService: CwdrRecordService,
) : RealNameBaseViewModel<NoCertUiState, NoCertUiEvent>(
    operationService,
    configService,
    cwdrRecordService,
    NoCertUiState(),
    sessionStore,
) {
    /**
     * Re-read from configService on every access, so a vendor change in config is seen by the next
     * call.
     */
    override val currentVendor: AuditRealNameVendor
        get() = configService.currentVendor()

    // 获取用户信息
    fun getUserData(): LiveData<UserModel?> = liveData(Dispatchers.IO) {
        // The three queries run one after another in this coroutine, not in parallel.
        val memberNet = queryService.queryMemberInfo()
        val userActiveInfoNet = queryService.queryActivateInfo()
        val onlineInfoNet = queryService.queryOnlineInfo()

        // Starts from a default model, so a missing or unmappable member record still yields an
        // emitted UserModel.
        var userInfoModel = UserModel()
        // 优先使用会员信息
        memberNet?.let { member ->
            userInfoModel = MemberInfoMapper.toUserModel(member) ?: UserModel()
        }

        // Only the first activation record is used when the list has entries.
        if (userActiveInfoNet.isNullOrEmpty().not()) {
            val info = userActiveInfoNet[0]
            userInfoModel.apply {
                activationTime = info.activeTime
                // Members keep the balance set by the mapper; non-members get the deposit
                // formatted to two decimals, e.g. 12.5 becomes "12.50元".
                if (!isMember) {
                    balance = "%.2f元".format(info.deposit)
                }
            }
        } else {
            userInfoModel.apply {
                // Without activation records, card_status picks a label: 1 gives "已上机", 0 gives
                // "已激活", and -1 or any other value gives "暂无".
                activationTime = when (card_status) {
                    1 -> "已上机"
                    0 -> "已激活"
                    -1 -> "暂无"
                    else -> "暂无"
                }
            }
        }

        if (onlineInfoNet.isNullOrEmpty().not()) {
            // When online info exists the online fields below are applied to the model built
            // above, keeping member fields and activationTime; balance takes the remaining fee.
            userInfoModel.apply {
                val info = onlineInfoNet[0]

                onlineTime = info.upTime
                // This overwrites any balance set from the member mapping or the deposit above.
                balance = "%.2f元".format(info.remainFee)
                memberLevel = info.userLevel
                billMoney = info.consumeFee.toString()

                // The current time is divided by 1000, so upTimestamp is treated as seconds;
                // integer division truncates, e.g. 119 seconds online gives 1 and "1分钟".
                val minutes = (System.currentTimeMillis() / 1000 - info.upTimestamp) / 60
                timeOn = "${minutes}分钟"
            }
        } else {
            userInfoModel.apply {
                // Only card_status 1 gives "已上机"; every other value, including 0, gives "暂无".
                onlineTime = when (card_status) {
                    1 -> "已上机"
                    0 -> "暂无"
                    -1 -> "暂无"
                    else -> "暂无"
                }

                timeOn = when (card_status) {
                    1 -> "已上机"
                    0 -> "暂无"
                    -1 -> "暂无"
                    else -> "暂无"
                }
            }
        }

        // Only the TIAN_BO vendor runs this check, and only when the configured boundPhone is
        // exactly "0"; a null config chain skips it.
        if(currentVendor == AuditRealNameVendor.TIAN_BO){
            // 天波：查询会员是否需要绑定手机号
            val boundPhone = MainDataModel.mainData.machineConfModel?.selfServiceSet?.boundPhone
            if("0" == boundPhone){
                // Called for its effect; its return value is not read here, and the model is
                // emitted either way.
                queryService.queryMemberNeedBindPhone()
            }
        }

        emit(userInfoModel)
    }

    // 主动激活-提交身份证信息
    fun postActiveCardInfo(): LiveData<String?> = liveData(Dispatchers.IO) {
        // Missing text fields are sent as empty strings, and certType defaults to 1.
        // idPhotoBase64 carries the ID photo and livePhotoBase64 carries the live photo.
        val req = IdCardActivateReq(
            idNo = sessionStore.current.idCardPlain ?: "",
            name = sessionStore.current.namePlain ?: "",
            gender = sessionStore.current.sex ?: "",
            nation = sessionStore.current.nation ?: "",
            birth = sessionStore.current.birth ?: "",
            address = sessionStore.current.address ?: "",
            depart = sessionStore.current.depart ?: "",
            useLife = sessionStore.current.useLife ?: "",
            certType = sessionStore.current.certType?.code ?:1,
            idPhotoBase64 = sessionStore.current.idPhotoBase64,
            livePhotoBase64 = sessionStore.current.livePhotoBase64,
            similarity = 80,
            faceCompare = 1,
            memFlag = if (sessionStore.current.isMember) 1 else 0,
            memLevel = sessionStore.current.memberInfo?.memberLevel,
        )
        // Emits the service's nullable string as returned.
        emit(operationService.postActiveCardInfo(req))
    }

    // 获取 DyQr 二维码
    fun getDyQr(): LiveData<String?> = liveData(Dispatchers.IO) {
        // A session without a plain ID number sends an empty string.
        val idCard = sessionStore.current.idCardPlain ?: ""
        val qrUrl = queryService.getDyQr(idCard)
        emit(qrUrl)
    }

    fun sendCode(): LiveData<Boolean> = liveData(Dispatchers.IO) {
        // phone is turned into text with toString here, while checkCode uses orEmpty for the same
        // field.
        val phone = sessionStore.current.phone.toString()
        operationService.cwdrSendCode(phone)
        // true is emitted once cwdrSendCode returns; its outcome is not inspected.
        emit(true)
    }

    fun checkCode(verifyCode: String): LiveData<String?> = liveData(Dispatchers.IO) {
        val phone = sessionStore.current.phone.orEmpty()
        val result = operationService.checkCode(phone, verifyCode)
        emit(result)
    }

    // 发送无证激活请求
    fun noCertActiveReq(payCode: String? = null): LiveData<Pair<Boolean, String?>> = liveData(Dispatchers.IO) {
        // certType falls back to the ID card code. payCode stays null unless one is passed.
        val req = NoCertActivateReq(
            idNo = sessionStore.current.idCardPlain ?: "",
            name = sessionStore.current.namePlain ?: "",
            idType = sessionStore.current.certType?.code ?: IdType.ID_CARD.code,
            livePhotoBase64 = sessionStore.current.livePhotoBase64 ?: "",
            payCode = payCode,
            memFlag = if (sessionStore.current.isMember) 1 else 0,
            memLevel = sessionStore.current.memberInfo?.memberLevel ?: "",
        )
        // The Pair from the service is emitted unchanged.
        emit(operationService.noCertActiveReq(req))
    }

    // 查询无证支付状态，更新state
    suspend fun queryNoCertPayStatus() {
        // Each callback replaces the whole state with a new NoCertUiState built from the session
        // alone, so any other state fields go back to their defaults.
        queryService.queryNoCertPayStatus { session ->
            _state.update {
                NoCertUiState(session)
            }
        }
    }

    fun userLeave() {
        // Not a suspend function and not wrapped in a coroutine, so it runs on the caller's
        // thread.
        queryService.userLeave(sessionStore.current.idCardPlain ?: "")
    }

    /**
     * 通过authCode获取用户信息，通过ftoken获取头像base64，并发请求后合并返回
     *
     * @param authCode 授权码（用于获取用户信息）
     * @param ftoken 头像凭证（用于获取头像）
     * @return 合并后的用户信息和头像信息
     */
    fun getUserInfoAndAvatar(authCode: String, ftoken: String): LiveData<UserAuthResult> = liveData(Dispatchers.IO) {
        // supervisorScope keeps a failure in one child from cancelling the other. Each child also
        // catches its own errors and returns null, so the result always holds both slots, and
        // either may be null.
        val userInfoResult = supervisorScope {
            // 并发：获取用户信息 + 获取头像
            val userInfoDeferred = async {
                try {
                    ALog.i("NoCertViewModel getUserInfoByAuthCode authCodeEmpty=${authCode.isEmpty()}")
                    val rsp = queryService.queryUserInfoFromAlipay(authCode)
                    if (rsp == null) {
                        ALog.w("NoCertViewModel getUserInfoByAuthCode rsp is null")
                        // The cast fixes the Deferred's type as UserInfoBody?, so the later null
                        // returns and the non-null data all fit.
                        return@async null as UserInfoBody?
                    }
                    // Only code 200 counts as success; any other code is logged with its message
                    // and gives null.
                    if (rsp.code != 200) {
                        ALog.w("NoCertViewModel getUserInfoByAuthCode failed code=${rsp.code}, msg=${rsp.msg}")
                        return@async null
                    }
                    val data: UserInfoBody = rsp.data
                    // Logs only whether the name and ID are empty, not their values.
                    ALog.i("NoCertViewModel getUserInfoByAuthCode success userNameEmpty=${data.user_name.isNullOrEmpty()} certNoEmpty=${data.cert_no.isNullOrEmpty()}")
                    data
                } catch (t: Throwable) {
                    ALog.e("NoCertViewModel getUserInfoByAuthCode exception: ${t.message}")
                    null
                }
            }
            val userAvatarDeferred = async {
                try {
                    ALog.i("NoCertViewModel getUserAvatarByFtoken ftokenEmpty=${ftoken.isEmpty()}")
                    val rsp = queryService.queryUserAvatarFromAlipay(ftoken)
                    if (rsp == null) {
                        ALog.w("NoCertViewModel getUserAvatarByFtoken rsp is null")
                        return@async null
                    }
                    if (rsp.code != 200) {
                        ALog.w("NoCertViewModel getUserAvatarByFtoken failed code=${rsp.code}, msg=${rsp.msg}")
                        return@async null
                    }
                    val data = rsp.data
                    // Unlike the user info branch, the avatar data is checked for null before use.
                    if(data == null) {
                        ALog.w("NoCertViewModel getUserAvatarByFtoken data is null")
                        // data is null at this point, so this returns null like the other failure
                        // paths.
                        return@async data
                    }
                    ALog.i("NoCertViewModel getUserAvatarByFtoken success avatarEmpty=${data.authimg_base_64.isNullOrEmpty()}")
                    data
                } catch (t: Throwable) {
                    ALog.e("NoCertViewModel getUserAvatarByFtoken exception: ${t.message}")
                    null
                }
            }

            // Both deferreds are awaited in order; the total wait is set by the slower request, as
            // both are already running.
            val userInfo: UserInfoBody? = userInfoDeferred.await()
            val avatar: UserAvatarBody? = userAvatarDeferred.await()
            UserAuthResult(userInfo, avatar)
        }

        emit(userInfoResult)
    }

    companion object {
        private const val TAG = "NoCertViewModel"
    }
}
