/*
 * Runs the member screen's self-service flows: automatic checks after user data loads, opening a
 * card (normal or time package), creating a member, billing with a refund, and preparing no-cert
 * payment. Every flow reads the shared real-name session (userInfo() and sessionStore.current) and
 * the store config in MainDataModel, calls OperationService or QueryService on IO, and reports the
 * outcome as a MemberUiEvent through trySendEvent, showing or dismissing the global loading
 * overlay along the way. alreadyAutoJump and hasStartedCreateMemberFlow keep automatic jumps from
 * firing twice. isCardActivationInProgress keeps loading up during activation. A version counter
 * lets only the newest getUserData request dismiss loading. Face checks go through startFace,
 * whose success callback resumes the flow in a new coroutine.
 */
package com.miterix.mvi.member

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.lifecycle.LiveData
import androidx.lifecycle.liveData
import androidx.lifecycle.viewModelScope
import com.google.gson.reflect.TypeToken
import com.valvora.alogx.ALog
import com.valvora.sikcore.date.TimeUtils
import com.valvora.sikcore.extension.globalGson
import com.valvora.sikcore.extension.removeMMKVData
import com.tencent.mmkv.MMKV
import com.miterix.domain.audit.realname.AuditRealNameVendor
import com.miterix.domain.audit.realname.model.activate.ConfirmActivateReq
import com.miterix.domain.audit.realname.model.activate.ConfirmActivateRsp
import com.miterix.domain.audit.realname.model.idcard.IdCardActivateReq
import com.miterix.domain.audit.realname.model.nocert.NoCertActivateReq
import com.miterix.domain.audit.realname.model.phone.PhoneVerifyCodeReq
import com.miterix.domain.billing.model.constant.IdType
import com.miterix.domain.billing.model.mapper.toDownModelList
import com.miterix.domain.billing.model.member.MemberCreateReq
import com.miterix.domain.billing.model.member.MemberInfo
import com.miterix.domain.billing.model.query.ActivateSessionInfo
import com.miterix.domain.cwdr.model.req.TempRefundMoneyReq
import com.miterix.domain.cwdr.model.rsp.CwdrCancelCardRsp
import com.miterix.domain.entity.ChargeItemModel
import com.miterix.domain.entity.ChargePackageModel
import com.miterix.domain.entity.DownModel
import com.miterix.domain.entity.MachineModel
import com.miterix.domain.entity.MainDataModel
import com.miterix.domain.entity.RechargeMoneyEntity
import com.miterix.feature.realname.session.OpenCardCertMode
import com.miterix.feature.realname.session.RealNameSessionStore
import com.miterix.feature.realname.session.UserIntent
import com.miterix.feature.realname.session.UserSubIntent
import com.miterix.service.ConfigService
import com.miterix.service.CwdrRecordService
import com.miterix.service.OperationService
import com.miterix.service.QueryService
import com.miterix.shared.utils.ImageUtils
import com.miterix.shared.utils.md5Hex
import com.miterix.ui_base.components.GlobalAdLoadingManager
import com.miterix.ui_base.components.MemberChargeDialogMode
import com.miterix.ui_base.components.MemberChargeDialogUiState
import com.miterix.ui_base.realname.RealNameBaseViewModel
import com.miterix.ui_base.utils.face.AlipayFaceUtils
import com.miterix.ui_base.utils.log.LogUtils
import java.math.BigDecimal
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicLong
import javax.inject.Inject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * The initial UI state is built from sessionStore.current once, at construction. queryService
 * stays reachable inside the module so other code can issue queries directly.
 */
internal class MemberViewModel @Inject constructor(
    internal val queryService: QueryService,
    operationService: OperationService,
    configService: ConfigService,
    sessionStore: RealNameSessionStore,
    cwdrRecordService: CwdrRecordService,
) : RealNameBaseViewModel<MemberUiState, MemberUiEvent>(
    operationService = operationService,
    configService = configService,
    cwdrRecordService = cwdrRecordService,
    initialState = MemberUiState(userInfo = sessionStore.current),
    sessionStore = sessionStore
) {

    /**
     * Read from configService on every access, so each vendor check uses the current config rather
     * than a cached one.
     */
    override val currentVendor: AuditRealNameVendor get() {
        return configService.currentVendor()
    }

    /**
     * checkActiveIfNeeded and checkOpenCardWithTime set this. Once it is true, neither of them
     * auto-triggers again; only setAlreadyAutoJump clears it.
     */
    private var alreadyAutoJump = false // 是否已经自动跳转了

    fun getAlreadyAutoJump(): Boolean {
        return alreadyAutoJump
    }

    fun setAlreadyAutoJump(v: Boolean) {
        alreadyAutoJump = v
    }

    /**
     * Set to true by every startFace call and never reset in this class.
     */
    var isFaceVerify = false

    var needPopIntentWhenFailed = false

    /**
     * doCreateMember sets this before face verification, so checkCreateMember does not trigger
     * creation a second time even if the first attempt fails or is abandoned.
     */
    private var hasStartedCreateMemberFlow = false

    /**
     * Raised by checkAndCreateMember when extra input is needed, and read once through
     * consumePendingCreateMemberInputExtrasNavigation.
     */
    private var pendingCreateMemberInputExtrasNavigation = false

    /**
     * The lazy delegate reads MainDataModel.mainData on first access and keeps that reference
     * afterwards. Several methods below read MainDataModel.mainData directly instead, so they see
     * any later replacement of that object.
     */
    val machineModel by lazy { MainDataModel.mainData }

    /**
     * Grows by one on each getUserData call, so a larger number always means a newer request.
     */
    private val userDataRequestVersion = AtomicLong(0L)

    /**
     * Stays true while processCardActivation runs. During that time getUserData does not show the
     * loading overlay and dismissLoadingIfLatest does not hide it, so an activation in progress
     * keeps its own "正在开卡" overlay.
     */
    private val isCardActivationInProgress = AtomicBoolean(false)

    /**
     * Both default handlers replace the dialog state with a fresh MemberChargeDialogUiState, which
     * hides the charge dialog. memberCreate replaces onChargeClick with its own handler.
     */
    var onDismiss: () -> Unit = {
        setState { copy(memberChargeDialogUiState = MemberChargeDialogUiState()) }
    }

    var onChargeClick: () -> Unit = {}

    var onCloseClick: () -> Unit = {
        setState { copy(memberChargeDialogUiState = MemberChargeDialogUiState()) }
    }

    var onOpenCardClick: () -> Unit = {}

    var onOpenCardWithTimeClick: () -> Unit = {}

    /**
     * This is Compose state, so composables that read it recompose when it changes. Only module
     * code can write it. ensureFeatureReady reads it, and openCard stops silently while it is
     * false.
     */
    var initialMemberInfoReady by mutableStateOf(false)
        internal set

    /**
     * Returned by each automatic check step. Continue means the step's conditions did not match
     * and the next check may run. The Finish values mean the step handled the flow:
     * FinishKeepLoading leaves the overlay up for the follow-on event, and FinishAndDismissLoading
     * signals it should go; some branches have already dismissed it.
     */
    internal sealed interface UserDataFlowResult {

        data object FinishKeepLoading : UserDataFlowResult

        data object FinishAndDismissLoading : UserDataFlowResult

        data object Continue : UserDataFlowResult
    }

    fun markPendingCreateMemberInputExtrasNavigation() {
        pendingCreateMemberInputExtrasNavigation = true
    }

    fun clearPendingCreateMemberInputExtrasNavigation() {
        pendingCreateMemberInputExtrasNavigation = false
    }

    /**
     * Returns true at most once for each call to markPendingCreateMemberInputExtrasNavigation,
     * because it clears the flag while reporting it.
     */
    fun consumePendingCreateMemberInputExtrasNavigation(): Boolean {
        if (!pendingCreateMemberInputExtrasNavigation) {
            return false
        }
        pendingCreateMemberInputExtrasNavigation = false
        return true
    }

    private fun nextUserDataRequestVersion(): Long {
        return userDataRequestVersion.incrementAndGet()
    }

    /**
     * Example: call A takes version 1 and call B takes version 2. When A finishes,
     * isLatestUserDataRequest(1) is false, so only B's completion counts as the latest.
     */
    internal fun isLatestUserDataRequest(requestVersion: Long): Boolean {
        return userDataRequestVersion.get() == requestVersion
    }

    /**
     * 判断初始会员信息是否已就绪。
     */
    fun ensureFeatureReady(): Boolean {
        if (initialMemberInfoReady) {
            return true
        }
        return false
    }

    /**
     * The version is taken before the coroutine starts, so a call made later always supersedes an
     * earlier one even if the earlier one finishes last. The IO work runs in getUserDataFlow, with
     * the version passed along.
     */
    fun getUserData(
        contentBroadCast: Boolean = false,
        delayTime: Long = 0,
    ) {
        val requestVersion = nextUserDataRequestVersion()
        if (!isCardActivationInProgress.get()) {
            GlobalAdLoadingManager.show(loadingText = "正在加载数据……")
        }
        viewModelScope.launch(Dispatchers.IO) {
            getUserDataFlow(
                delayTime = delayTime,
                // isLatestUserDataRequest 用来判断当前请求是否仍然是最新的。
                requestVersion = requestVersion,
                contentBroadCast = contentBroadCast,
            )
        }
    }

    /**
     * Hides loading only for the newest request, and only when no card activation holds the
     * overlay.
     */
    internal fun dismissLoadingIfLatest(requestVersion: Long) {
        if (isLatestUserDataRequest(requestVersion) && !isCardActivationInProgress.get()) {
            GlobalAdLoadingManager.dismiss()
        }
    }

    /**
     * Auto-activates a standard card open at most once. For FACE or NO_CERT mode the session must
     * already be paid; any other mode needs machineModel.quickOpenCard other than "-1". The top of
     * both intent stacks must be OPEN_CARD and OPEN_CARD_NORMAL, and canActive() must hold.
     * Example: FACE mode, paid, intents OPEN_CARD/OPEN_CARD_NORMAL, canActive true and no earlier
     * jump, so the activation path runs. The same case unpaid returns Continue.
     */
    internal suspend fun checkActiveIfNeeded(): UserDataFlowResult {
        ALog.i(
            """检查激活条件:
            开卡证件模式:${userInfo().openCardCertMode?.name}  
            是否是刷脸并且已经付款或者非刷脸但是快捷开卡：${
                ((userInfo().openCardCertMode in arrayOf(OpenCardCertMode.FACE, OpenCardCertMode.NO_CERT) && userInfo().openCardSessionPaid) ||
                        (userInfo().openCardCertMode !in arrayOf(OpenCardCertMode.FACE, OpenCardCertMode.NO_CERT) &&
                                machineModel.quickOpenCard != "-1"))
            },
            是否是标准开卡：${
                (userInfo().userIntent.isNotEmpty() && userInfo().userIntent.peek() == UserIntent.OPEN_CARD && userInfo().userSubIntent.peek() == UserSubIntent.OPEN_CARD_NORMAL)
            },
            是否是包时段开卡：${(userInfo().userSubIntent.isNotEmpty() && userInfo().userIntent.peek() == UserIntent.OPEN_CARD && userInfo().userSubIntent.peek() == UserSubIntent.OPEN_CARD_NORMAL)},
            是否可以激活：${userInfo().canActive()}
            """
        )
        if (((userInfo().openCardCertMode in arrayOf(OpenCardCertMode.FACE, OpenCardCertMode.NO_CERT) &&
                    userInfo().openCardSessionPaid) ||
                    (userInfo().openCardCertMode !in arrayOf(OpenCardCertMode.FACE, OpenCardCertMode.NO_CERT) &&
                            machineModel.quickOpenCard != "-1")) &&
            userInfo().userIntent.isNotEmpty() && userInfo().userIntent.peek() == UserIntent.OPEN_CARD &&
            userInfo().userSubIntent.isNotEmpty() && userInfo().userSubIntent.peek() == UserSubIntent.OPEN_CARD_NORMAL &&
            userInfo().canActive() && !alreadyAutoJump
        ) {
            // The flag is set before any branch runs, so a failed or blocked attempt is not
            // retried on the next data refresh.
            alreadyAutoJump = true
            val storeConfList = machineModel.storeConfList
            val userAccount = storeConfList?.get(0)?.userAccount
            // A userAccount of "-1" in the first store config blocks activation for non-members.
            // Loading is kept up with the error.
            if (userAccount == "-1" && !userInfo().isMember) {
                trySendEvent(MemberUiEvent.CommonError("当前自助机不允许临时卡开卡"))
                return UserDataFlowResult.FinishKeepLoading
            }

            // Modes other than FACE and NO_CERT hand off to openCard. That call launches its own
            // coroutine and does not suspend, so this returns before the card is opened.
            if (userInfo().openCardCertMode !in arrayOf(OpenCardCertMode.FACE, OpenCardCertMode.NO_CERT)) {
                openCard()
                return UserDataFlowResult.FinishKeepLoading
            }

            updateLivePhotoIfNeeded()

            // 如果需要绑定手机号，跳转绑定手机号页面
            val auditRealNameConfig = queryAuditRealNameConfig()
            if (auditRealNameConfig?.enableMobile == true &&
                auditRealNameConfig.bindMobileMode &&
                userInfo().needBindPhone == true
            ) {
                GlobalAdLoadingManager.dismiss()
                trySendEvent(MemberUiEvent.ToBindPhonePage)
                return UserDataFlowResult.FinishAndDismissLoading
            }

            // When the activation succeeds, a vendor in thirdAuditVendor also gets an
            // ActivateSessionInfo with the plain ID number and the current time, as both a
            // formatted string and epoch milliseconds.
            val confirmActiveRsp = confirmActive()
            if (confirmActiveRsp.success) {
                if (currentVendor in thirdAuditVendor) {
                    setActivateInfo(
                        ActivateSessionInfo(
                            idCard = userInfo().idCardPlain ?: "",
                            activeTime = TimeUtils.nowString("yyyy-MM-dd HH:mm:ss"),
                            activeTimestamp = System.currentTimeMillis()
                        )
                    )
                }
                trySendEvent(MemberUiEvent.HandleActivationSuccess)
                return UserDataFlowResult.FinishKeepLoading
            }

            // When confirmation fails because a phone must be bound, the user goes to the bind
            // page instead of seeing an error.
            if (confirmActiveRsp.needBindPhone) {
                GlobalAdLoadingManager.dismiss()
                ALog.i("开卡不成功需要绑定手机")
                trySendEvent(MemberUiEvent.ToBindPhonePage)
                return UserDataFlowResult.FinishAndDismissLoading
            }

            trySendEvent(MemberUiEvent.HandleErrorResult(confirmActiveRsp))
            return UserDataFlowResult.FinishAndDismissLoading
        }

        if (alreadyAutoJump) {
            ALog.i("已经自动开过了，但是没成功")
        }
        return UserDataFlowResult.Continue
    }

    /**
     * Triggers member creation once, when the top intent is CREATE_MEMBER and canActive() holds.
     * After doCreateMember has run, this always returns Continue.
     */
    internal fun checkCreateMember(): UserDataFlowResult {
        ALog.i("检查新办会员条件:${userInfo().canActive()}")
        if (hasStartedCreateMemberFlow) {
            ALog.i("createMemberFlow already started, skip auto trigger")
            return UserDataFlowResult.Continue
        }
        if (userInfo().userIntent.isNotEmpty() &&
            userInfo().userIntent.peek() == UserIntent.CREATE_MEMBER &&
            userInfo().canActive()
        ) {
            doCreateMember()
            return UserDataFlowResult.FinishKeepLoading
        }
        return UserDataFlowResult.Continue
    }

    /**
     * alreadyAutoJump is set before the intent check, so the first call uses up the single
     * automatic jump even when nothing matches. If checkActiveIfNeeded already jumped, this
     * returns Continue at once.
     */
    internal fun checkOpenCardWithTime(): UserDataFlowResult {
        val condition = userInfo().canActive()
        val userAccount = machineModel.storeConfList?.get(0)?.userAccount
        ALog.i("检查包时段开卡条件:$condition,$userAccount,${userInfo().openCardSessionPaid}")
        if (alreadyAutoJump) {
            ALog.i("已经自动跳转过了，但是用户不想要")
            return UserDataFlowResult.Continue
        }
        alreadyAutoJump = true

        if (userInfo().userIntent.isNotEmpty() && userInfo().userIntent.peek() == UserIntent.OPEN_CARD &&
            userInfo().userSubIntent.isNotEmpty() && userInfo().userSubIntent.peek() == UserSubIntent.OPEN_CARD_WITH_TIME &&
            userInfo().canActive()
        ) {
            // Only a paid session goes on to package selection. An unpaid one falls through to
            // Continue.
            if (userInfo().openCardSessionPaid) {
                val userAccount = machineModel.storeConfList?.get(0)?.userAccount
                if (userAccount == "-1" && !userInfo().isMember) {
                    trySendEvent(MemberUiEvent.CommonError("当前自助机不允许临时卡开卡"))
                    return UserDataFlowResult.FinishKeepLoading
                }
                trySendEvent(MemberUiEvent.ToOpenCardWithTimeSelectPackagePage)
                return UserDataFlowResult.FinishAndDismissLoading
            }
        }
        return UserDataFlowResult.Continue
    }

    var firstEnter = true

    /**
     * True when the first store config has openPassword or openPhone equal to "0". A missing
     * config list or an empty one gives false.
     */
    fun needInputExtras(): Boolean {
        MainDataModel.mainData.storeConfList?.firstOrNull()?.apply {
            if (this.openPassword == "0" || this.openPhone == "0") {
                return true
            }
        }
        return false
    }

    /**
     * Checks run in this order: feature readiness, canActive, and the userAccount gate for
     * non-members. Then the live photo is updated, face verification runs if needed, and the
     * phone-binding check follows. Each rejection sends a CommonError and ends the coroutine,
     * except the readiness check, which returns silently.
     */
    fun openCard() {
        viewModelScope.launch(Dispatchers.IO) {
            if (!ensureFeatureReady()) return@launch
            if (!userInfo().canActive()) {
                trySendEvent(
                    MemberUiEvent.CommonError("您已开卡无需重复开卡")
                )
                return@launch
            }

            if (!userInfo().isMember) {
                val userAccount = MainDataModel.mainData.storeConfList!![0].userAccount!!
                if ("-1" == userAccount) {
                    trySendEvent(
                        MemberUiEvent.CommonError("功能未开启")
                    )
                    return@launch
                }
            }

            updateLivePhotoIfNeeded()

            // Face verification is skipped when faceRecognition is "-1" or the face is already
            // verified. After a successful face check the flow goes on in openCardChecked on IO.
            val faceRecognition = machineModel.machineConfModel?.accountSafeSet?.faceRecognition
            if ("-1" != faceRecognition && !userInfo().isVerifyFace) {
                startFace {
                    viewModelScope.launch(Dispatchers.IO) {
                        openCardChecked()
                    }
                }
                return@launch
            }
            // When a phone must be bound, checkNeedBindPhone sends the user to the bind page and
            // openCardAfterBind does not run here.
            checkNeedBindPhone {
                openCardAfterBind()
            }
        }
    }

    /**
     * Follows openCard step by step except for the ensureFeatureReady gate, and ends in the
     * time-package variants openCardWithTimeChecked and openCardWithTimeAfterBind.
     */
    fun openCardWithTime() {
        viewModelScope.launch(Dispatchers.IO) {
            // 判断是否可以激活
            if (!userInfo().canActive()) {
                trySendEvent(
                    MemberUiEvent.CommonError("您已开卡无需重复开卡")
                )
                return@launch
            }

            if (!userInfo().isMember) {
                val userAccount = MainDataModel.mainData.storeConfList!![0].userAccount!!
                if ("-1" == userAccount) {
                    trySendEvent(
                        MemberUiEvent.CommonError("功能未开启")
                    )
                    return@launch
                }
            }

            updateLivePhotoIfNeeded()

            val faceRecognition = machineModel.machineConfModel?.accountSafeSet?.faceRecognition
            if ("-1" != faceRecognition && !userInfo().isVerifyFace) {
                startFace {
                    viewModelScope.launch(Dispatchers.IO) {
                        openCardWithTimeChecked()
                    }
                }
                return@launch
            }

            checkNeedBindPhone {
                openCardWithTimeAfterBind()
            }
        }
    }

    /**
     * Members and non-members take the same path, except that a non-member first has TEMP_CHARGE
     * pushed as the sub-intent. ONLINE_CERT goes straight to confirmActive. Any other mode first
     * posts the card info, where a null or empty reply means success, and then confirms through
     * processConfirmActive. The finally block always clears the activation flag, whether the path
     * succeeds, fails or throws.
     */
    internal suspend fun processCardActivation() {
        try {
            isCardActivationInProgress.set(true)
            if (userInfo().isMember) {
                GlobalAdLoadingManager.show(loadingText = "正在开卡")
                if (userInfo().openCardCertMode in arrayOf(OpenCardCertMode.ONLINE_CERT)) {
                    val confirmActiveRsp = confirmActive()
                    if (confirmActiveRsp.success) {
                        if (currentVendor in thirdAuditVendor) {
                            setActivateInfo(
                                ActivateSessionInfo(
                                    idCard = userInfo().idCardPlain ?: "",
                                    activeTime = TimeUtils.nowString("yyyy-MM-dd HH:mm:ss"),
                                    activeTimestamp = System.currentTimeMillis()
                                )
                            )
                        }
                        trySendEvent(MemberUiEvent.HandleActivationSuccess)
                    } else if (confirmActiveRsp.needBindPhone) {
                        GlobalAdLoadingManager.dismiss()
                        ALog.i("开卡不成功需要绑定手机")
                        trySendEvent(MemberUiEvent.ToBindPhonePage)
                    } else {
                        trySendEvent(MemberUiEvent.HandleErrorResult(confirmActiveRsp))
                    }
                } else {
                    val rsp = postActiveCardInfo()
                    // postActiveCardInfo returns error text. Any non-empty string stops the flow
                    // with a generic "开卡失败" message.
                    if (!rsp.isNullOrEmpty()) {
                        trySendEvent(MemberUiEvent.CommonError("开卡失败"))
                    } else {
                        processConfirmActive()
                    }
                }
            } else {
                GlobalAdLoadingManager.show(loadingText = "正在开卡")
                pushUserSubIntent(UserSubIntent.TEMP_CHARGE)
                if (userInfo().openCardCertMode in arrayOf(OpenCardCertMode.ONLINE_CERT)) {
                    val confirmActiveRsp = confirmActive()
                    if (confirmActiveRsp.success) {
                        if (currentVendor in thirdAuditVendor) {
                            setActivateInfo(
                                ActivateSessionInfo(
                                    idCard = userInfo().idCardPlain ?: "",
                                    activeTime = TimeUtils.nowString("yyyy-MM-dd HH:mm:ss"),
                                    activeTimestamp = System.currentTimeMillis()
                                )
                            )
                        }
                        trySendEvent(MemberUiEvent.HandleActivationSuccess)
                    } else if (confirmActiveRsp.needBindPhone) {
                        GlobalAdLoadingManager.dismiss()
                        ALog.i("开卡不成功需要绑定手机")
                        trySendEvent(MemberUiEvent.ToBindPhonePage)
                    } else {
                        trySendEvent(MemberUiEvent.HandleErrorResult(confirmActiveRsp))
                    }
                } else {
                    val rsp = postActiveCardInfo()
                    if (rsp ==null || rsp.isEmpty()) {
                        processConfirmActive()
                    } else {
                        trySendEvent(MemberUiEvent.CommonError("开卡失败"))
                    }
                }
            }
        } catch (ex: Exception) {
            ALog.e("processCardActivation exception,错误信息=======>$ex")
            GlobalAdLoadingManager.dismiss()
            trySendEvent(MemberUiEvent.CommonError(ex.message ?: "开卡失败"))
        } finally {
            isCardActivationInProgress.set(false)
        }
    }

    /**
     * Same branching as the inline confirmations, but a plain failure shows CommonError with
     * errorMsg instead of HandleErrorResult with the whole response.
     */
    private suspend fun processConfirmActive() {
        val confirmActiveRsp = confirmActive()
        if (confirmActiveRsp.success) {
            if (thirdAuditVendor.contains(currentVendor)) {
                setActivateInfo(
                    ActivateSessionInfo(
                        idCard = userInfo().idCardPlain ?: "",
                        activeTime = TimeUtils.nowString("yyyy-MM-dd HH:mm:ss"),
                        activeTimestamp = System.currentTimeMillis()
                    )
                )
            }
            trySendEvent(MemberUiEvent.HandleActivationSuccess)
        } else if (!confirmActiveRsp.success && confirmActiveRsp.needBindPhone) {
            GlobalAdLoadingManager.dismiss()
            ALog.i("开卡不成功需要绑定手机")
            trySendEvent(MemberUiEvent.ToBindPhonePage)
        } else {
            trySendEvent(MemberUiEvent.CommonError(confirmActiveRsp.errorMsg))
        }
    }

    /**
     * Runs block only when binding is not required, meaning mobile is disabled, bindMobileMode is
     * off, or needBindPhone is not true. Otherwise it hides loading and navigates to the bind
     * page, and block is not run by this call.
     */
    internal suspend fun checkNeedBindPhone(block: suspend () -> Unit) {
        val auditRealNameConfig = queryAuditRealNameConfig()
        if (auditRealNameConfig?.enableMobile == true &&
            auditRealNameConfig.bindMobileMode &&
            userInfo().needBindPhone == true
        ) {
            GlobalAdLoadingManager.dismiss()
            trySendEvent(MemberUiEvent.ToBindPhonePage)
        } else {
            block()
        }
    }

    /**
     * Null session fields become empty strings. certType falls back to code 1, and similarity 80
     * and faceCompare 1 are sent as fixed values. The service reply is returned unchanged, and
     * callers treat null or empty as success.
     */
    suspend fun postActiveCardInfo(): String? {
        val request = IdCardActivateReq(
            idNo = sessionStore.current.idCardPlain ?: "",
            name = sessionStore.current.namePlain ?: "",
            gender = sessionStore.current.sex ?: "",
            nation = sessionStore.current.nation ?: "",
            birth = sessionStore.current.birth ?: "",
            address = sessionStore.current.address ?: "",
            depart = sessionStore.current.depart ?: "",
            useLife = sessionStore.current.useLife ?: "",
            certType = sessionStore.current.certType?.code ?: 1,
            idPhotoBase64 = sessionStore.current.idPhotoBase64,
            livePhotoBase64 = sessionStore.current.livePhotoBase64,
            similarity = 80,
            faceCompare = 1,
            memFlag = if (sessionStore.current.isMember) 1 else 0,
            memLevel = sessionStore.current.memberInfo?.memberLevel,
        )
        return operationService.postActiveCardInfo(request)
    }

    /**
     * confirmType and cashierConfirm both come from isTollShowConfirm. toInt() throws on
     * a non-numeric value; a missing config gives -1.
     */
    suspend fun confirmActive(): ConfirmActivateRsp {
        val mainData = MainDataModel.mainData
        // Name and ID number default to "". certType defaults to ID_CARD, and the session phone
        // fills both phone and phoneNumber. cardInputType is 17 only for NORMAL mode; every other
        // mode, null included, gives 21.
        val request = ConfirmActivateReq(
            username = (sessionStore.current.namePlain ?: ""),
            idNo = (sessionStore.current.idCardPlain ?: ""),
            phone = sessionStore.current.phone,
            idType = (sessionStore.current.certType ?: IdType.ID_CARD).code,
            memberLevel = sessionStore.current.memberInfo?.memberLevel ?: "",
            phoneNumber = sessionStore.current.phone,
            comType = 0L,
            payType = if (sessionStore.current.isMember) {
                // payType works as follows. A non-member gives 1. A member without fixedId gives
                // 0. A member with fixedId gives 1 only when isOpenCardWithTimeNeedFee is "0".
                // feeType is 1 exactly when fixedId is non-empty, so an empty fixedId counts
                // as present here but not for feeType.
                if (sessionStore.current.fixedId == null) {
                    0L
                } else {
                    // A null or empty store config list gives 0.
                    if (MainDataModel.mainData.storeConfList?.firstOrNull()?.isOpenCardWithTimeNeedFee == "0") {
                        1L
                    } else {
                        0L
                    }
                }
            } else {
                1L
            },
            feeType = if (sessionStore.current.fixedId.isNullOrEmpty()) {
                0L
            } else {
                1L
            },
            cardInputType = if (sessionStore.current.openCardCertMode == OpenCardCertMode.NORMAL) {
                17L
            } else {
                21L
            },
            areaDesc = sessionStore.current.areaDesc,
            fixedId = sessionStore.current.fixedId,
            depositFee = sessionStore.current.depositFee,
            idPhoto = sessionStore.current.idPhotoBase64,
            realPhoto = sessionStore.current.livePhotoBase64,
            nation = sessionStore.current.nation ?: "",
            confirmType = mainData.storeConfList?.firstOrNull()?.isTollShowConfirm?.toInt() ?: -1,
            cashierConfirm = mainData.storeConfList?.firstOrNull()?.isTollShowConfirm?.toInt() ?: -1,
        )
        return operationService.confirmActive(request)
    }

    /**
     * The started flag is set first. Without face verification (faceRecognition "-1" or face
     * already verified), CheckAndCreateMember is sent immediately; otherwise it is sent only from
     * the face success callback.
     */
    fun doCreateMember() {
        ALog.i("开始新办会员")
        hasStartedCreateMemberFlow = true
        val faceRecognition = machineModel.machineConfModel?.accountSafeSet?.faceRecognition
        if ("-1" != faceRecognition && !userInfo().isVerifyFace) {
            ALog.i("人脸验证")
            startFace {
                trySendEvent(MemberUiEvent.CheckAndCreateMember)
            }
            return
        }
        ALog.i("直接新办")
        trySendEvent(MemberUiEvent.CheckAndCreateMember)
    }

    /**
     * When extras are needed, the pending flag is raised before the event, so the screen that
     * handles the event can consume it.
     */
    fun checkAndCreateMember() {
        if (needInputExtras()) {
            markPendingCreateMemberInputExtrasNavigation()
            GlobalAdLoadingManager.dismiss()
            trySendEvent(MemberUiEvent.CreateMemberNeedExtrasInfo)
        } else {
            memberCreate()
        }
    }

    /**
     * The branch depends on the first store config. If isTollShowConfirm is "-1" and constraint is
     * "-1", the member is created directly at the base level. If isTollShowConfirm is "-1" and
     * constraint is anything else, the charge dialog opens. Any other isTollShowConfirm value goes
     * through card activation: the card info is posted first unless the mode is ONLINE_CERT, FACE
     * or NO_CERT with a paid session.
     */
    fun memberCreate() {
        viewModelScope.launch(Dispatchers.IO) {
            val openPassword: String? =
                MainDataModel.mainData.storeConfList?.firstOrNull()?.isTollShowConfirm
            if (openPassword == "-1") {
                val isUpgrade = MainDataModel.mainData.storeConfList?.get(0)?.constraint
                if (isUpgrade == "-1") {
                    GlobalAdLoadingManager.show(loadingText = "正在新办会员……")
                    createMemberWithLevel(
                        MainDataModel.mainData, queryService.queryMemberBaseLevel(), ""
                    )

                } else {
                    // The base level is queried once here and captured by the onChargeClick
                    // lambda. Tapping charge then pushes the intents again, stores a MemberInfo
                    // built from the session with that level, and navigates to package selection.
                    val baseLevel = queryService.queryMemberBaseLevel()
                    ALog.i("基础会员等级:${baseLevel},开始添加会员")
                    pushUserIntent(UserIntent.CREATE_MEMBER)
                    onChargeClick = {
                        pushUserIntent(UserIntent.CREATE_MEMBER)
                        pushUserSubIntent(UserSubIntent.NEW_MEMBER_CHARGE)
                        setMemberInfo(
                            MemberInfo(
                                null,
                                userInfo().idCardPlain,
                                (userInfo().certType ?: IdType.ID_CARD).code,
                                baseLevel,
                                userInfo().namePlain,
                                null,
                                0L,
                                0.0,
                                0.0,
                                1L,
                                true,
                            )
                        )
                        trySendEvent(MemberUiEvent.ToChargeSelectPackagePage)
                    }
                    // Loading is hidden before the NEED_CHARGE dialog is shown, so the overlay
                    // does not cover the dialog.
                    GlobalAdLoadingManager.dismiss()
                    setState {
                        copy(
                            memberChargeDialogUiState = MemberChargeDialogUiState(
                                visible = true,
                                mode = MemberChargeDialogMode.NEED_CHARGE,
                            )
                        )
                    }
                }
            } else {
                // A paid session in these modes has already sent its card info, so only the
                // confirmation is needed.
                if (userInfo().openCardCertMode in arrayOf(
                        OpenCardCertMode.ONLINE_CERT,
                        OpenCardCertMode.FACE,
                        OpenCardCertMode.NO_CERT
                    ) && userInfo().openCardSessionPaid
                ) {
                    val confirmActiveRsp = confirmActive()
                    if (confirmActiveRsp.success) {
                        trySendEvent(MemberUiEvent.CreateMemberSuccess)
                    } else if (confirmActiveRsp.needBindPhone) {
                        GlobalAdLoadingManager.dismiss()
                        LogUtils.i("开卡不成功需要绑定手机")
                        trySendEvent(MemberUiEvent.ToBindPhonePage)
                    } else {
                        GlobalAdLoadingManager.dismiss()
                        trySendEvent(MemberUiEvent.CommonError(confirmActiveRsp.errorMsg))
                    }
                } else {
                    // postActiveCardInfo reads the session's live photo, so the photo is refreshed
                    // first.
                    updateLivePhotoIfNeeded()
                    val rsp = postActiveCardInfo()
                    if (!rsp.isNullOrEmpty()) {
                        GlobalAdLoadingManager.dismiss()
                        trySendEvent(MemberUiEvent.CommonError("开卡失败"))
                        return@launch
                    }
                    val confirmActiveRsp = confirmActive()
                    if (confirmActiveRsp.success) {
                        trySendEvent(MemberUiEvent.CreateMemberSuccess)
                    } else if (confirmActiveRsp.needBindPhone) {
                        GlobalAdLoadingManager.dismiss()
                        LogUtils.i("开卡不成功需要绑定手机")
                        trySendEvent(MemberUiEvent.ToBindPhonePage)
                    } else {
                        GlobalAdLoadingManager.dismiss()
                        trySendEvent(MemberUiEvent.CommonError(confirmActiveRsp.errorMsg))
                    }

                }
            }
        }
    }

    /**
     * Sends MemberCreateReq built from the session. A null or empty reply counts as success; any
     * other reply is shown as the error after loading is dismissed.
     */
    private suspend fun createMemberWithLevel(
        mainData: MachineModel,
        baseLevel: String,
        errorMsg: String
    ) {
        ALog.i("基础会员等级:${baseLevel},开始添加会员")
        val request = MemberCreateReq(
            userName = sessionStore.current.namePlain ?: "",
            userPassword = sessionStore.current.password ?: "",
            idCard = sessionStore.current.idCardPlain ?: "",
            idType = (sessionStore.current.certType ?: IdType.ID_CARD).code,
            phoneNumber = sessionStore.current.phone ?: "",
            memberLevel = baseLevel,
            confirmType = mainData.storeConfList?.firstOrNull()?.isTollShowConfirm?.toInt() ?: -1,
        )
        val rsp = operationService.memberCreate(request)
        if (rsp.isNullOrEmpty()) {
            trySendEvent(MemberUiEvent.CreateMemberSuccess)
        } else {
            GlobalAdLoadingManager.dismiss()
            trySendEvent(MemberUiEvent.CommonError(rsp ?: errorMsg))
        }
    }

    /**
     * Both overloads only map their source fields onto rechargeMoneyInner. The liveData builder
     * runs on IO once it has an active observer and emits a single result.
     */
    fun rechargeMoney(cwdrCancelCardRsp: CwdrCancelCardRsp) = liveData(Dispatchers.IO) {
        emit(
            rechargeMoneyInner(
                amount = cwdrCancelCardRsp.principal,
                reward = cwdrCancelCardRsp.reward,
                orderId = cwdrCancelCardRsp.orderId,
                payFrom = cwdrCancelCardRsp.payFrom
            )
        )
    }

    fun rechargeMoney(rechargeMoneyEntity: RechargeMoneyEntity) = liveData(Dispatchers.IO) {
        emit(
            rechargeMoneyInner(
                amount = rechargeMoneyEntity.amount,
                reward = rechargeMoneyEntity.reward,
                orderId = rechargeMoneyEntity.orderId,
                payFrom = rechargeMoneyEntity.payFrom,
            )
        )
    }

    /**
     * The code request pairs the given mobile with the session's plain ID number and name, each
     * defaulting to "".
     */
    fun queryVerifyCode(mobile: String) = liveData(Dispatchers.IO) {
        val request = PhoneVerifyCodeReq(
            idNo = sessionStore.current.idCardPlain ?: "",
            name = sessionStore.current.namePlain ?: "",
            mobile = mobile,
        )
        emit(queryService.queryVerifyCode(request))
    }

    fun queryChargePackage(): LiveData<ChargePackageModel?> {
        return liveData(Dispatchers.IO) {
            emit(queryService.queryCwdrChargePackage())
        }
    }

    fun getAdData() = liveData(Dispatchers.IO) {
        emit(queryService.queryAdData())
    }

    /**
     * The session is removed by the plain ID number, or by "" when the ID is null.
     */
    fun removeNoCertSession() {
        queryService.removeSession(sessionStore.current.idCardPlain ?: "")
    }

    /**
     * A failure message is sent as CommonError. On success the photo goes to startFaceLivePhoto on
     * a Default coroutine together with onSuccess. Callers that need IO work launch it inside
     * their own onSuccess.
     */
    fun startFace(onSuccess: () -> Unit = {}) {
        isFaceVerify = true
        AlipayFaceUtils.startAlipayFace(
            idCard = sessionStore.current.idCardPlain,
            name = sessionStore.current.namePlain,
            avatar = sessionStore.current.idPhotoBase64,
            onSuccess = {
                viewModelScope.launch(Dispatchers.Default) {
                    startFaceLivePhoto(it, onSuccess)
                }
            },
            onFailed = {
                trySendEvent(MemberUiEvent.CommonError(it))
            }
        )
    }

    /**
     * Only an isWatermarkOn of "0" adds a watermark; any other value, null included, returns the
     * input unchanged. An empty photo falls back to the ID photo and then to the avatar file. The
     * watermark text is the cert mode's watermarkText, or "" without a mode. If watermarking
     * throws, the unmarked photo is returned.
     */
    internal fun prepareFaceLivePhoto(facePhotoBase64: String): String {
        if (MainDataModel.mainData.machineConfModel?.accountSafeSet?.isWatermarkOn != "0") {
            return facePhotoBase64
        }

        var rawFacePhotoBase64 = facePhotoBase64
        if (rawFacePhotoBase64.isEmpty()) {
            rawFacePhotoBase64 = userInfo().idPhotoBase64.orEmpty()
        }
        if (rawFacePhotoBase64.isEmpty()) {
            rawFacePhotoBase64 =
                ImageUtils.encodeImageToBase64("/sdcard/selfOpenCard/avatar.png")
        }

        return try {
            ImageUtils.addWatermarkToBase64(
                rawFacePhotoBase64,
                userInfo().openCardCertMode?.watermarkText ?: "",
            )
        } catch (e: Exception) {
            ALog.e("prepareFaceLivePhoto failed, use original photo: $e")
            rawFacePhotoBase64
        }
    }

    /**
     * Bills out the current user and, for a non-member with charge records stored on this device,
     * refunds the remainder. On success the stored records are deleted. When the refund fails they
     * stay, so the same order IDs are still available to a later attempt.
     */
    fun bill() {
        viewModelScope.launch(Dispatchers.IO) {
            val md5Key = (userInfo().idCardPlain ?: "").md5Hex()

            // 1. 基础校验
            val autoCreateBasicMember = machineModel.storeConfList?.get(0)?.cantMachineDown
            if (autoCreateBasicMember != "-1" && !userInfo().isMember) {
                trySendEvent(MemberUiEvent.CommonError("当前自助机不允许临时卡结账"))
                return@launch
            }

            // 2. 读取充值记录并排序
            val jsonStr = MMKV.defaultMMKV()
                .decodeString(md5Key, "[]") as String

            // The MMKV key is the MD5 hex of the ID number. A missing key decodes to "[]" and so
            // to an empty list. The list is sorted by chargeTime, so order IDs are joined oldest
            // first.
            val chargeItemList = globalGson
                .fromJson<List<ChargeItemModel>>(jsonStr, object : TypeToken<List<ChargeItemModel>>() {}.type)
                .sortedBy { it.chargeTime }

            // Null or blank order IDs are dropped. Example: records with IDs "A", null and "B" in
            // time order give "A,B".
            val orderId = chargeItemList
                .map { it.orderId }
                .filter { !it.isNullOrBlank() }
                .joinToString(",")

            ALog.d("当前用户充值了" + chargeItemList.size + "单")
            ALog.d("订单号" + orderId)

            // 3. 结账
            val rsp = operationService.bill()
            // The bill call must succeed (null or empty reply) before any refund. A member, or a
            // user with no stored charges, finishes here without a refund request.
            if (!rsp.isNullOrEmpty()) {
                GlobalAdLoadingManager.dismiss()
                trySendEvent(MemberUiEvent.CommonError(rsp ?: ""))
                return@launch
            }
            if (userInfo().isMember || chargeItemList.isEmpty()) {
                GlobalAdLoadingManager.dismiss()
                trySendEvent(MemberUiEvent.BillSuccess)
                return@launch
            }

            // 4. 计算退款金额
            var remainFee = parseRemainFee(state.value.userModel.balance)
            ALog.d(
                "结账界面${userInfo().idCardPlain?.takeLast(4)}",
                "当前账户余额 remainFee = $remainFee 元"
            )
            // Vendors in billNoFlowCheckVendor skip the flow query. The empty list then makes the
            // refund equal the balance.
            val downModelList = if (billNoFlowCheckVendor.contains(currentVendor)) {
                emptyList()
            } else {
                getDownInfo()
            }
            // Only a null list means the query failed. An empty list is a valid "no flow" result.
            if (downModelList == null) {
                GlobalAdLoadingManager.dismiss()
                trySendEvent(MemberUiEvent.CommonError("流水查询异常"))
                return@launch
            }
            val calcRefundMoney = if (downModelList.isEmpty()) {
                ALog.d(
                    "无流水找零",
                    "未查到流水，按余额退款 remainFee = $remainFee 元"
                )
                remainFee
            } else {
                calcRefundMoneyByLastSession(downModelList).also {
                    ALog.d(
                        "结账界面${userInfo().idCardPlain?.takeLast(4)}",
                        "根据流水计算退款金额 calcRefundMoney = $it 元"
                    )
                    ALog.d(
                        "结账界面${userInfo().idCardPlain?.takeLast(4)}",
                        "账户余额 remainFee = $remainFee 元"
                    )
                }.let { money ->
                    if (money.compareTo(remainFee) == 0) {
                        ALog.d(
                            "结账界面${userInfo().idCardPlain?.takeLast(4)}",
                            "退款金额与余额一致，采用 calcRefundMoney = $money 元"
                        )
                        money
                    } else {
                        ALog.w(
                            "结账界面${userInfo().idCardPlain?.takeLast(4)}",
                            "退款金额与余额不一致，按余额为主。calcRefundMoney = $money 元, remainFee = $remainFee 元"
                        )
                        remainFee
                    }
                }
            }

            // 5. 退款
            if (calcRefundMoney.compareTo(BigDecimal.ZERO) == 0) {
                // 退款金额为0，直接删除充值记录
                removeMMKVData(md5Key)
                ALog.d("结账界面", "退款金额为0，订单全部删除成功")
                GlobalAdLoadingManager.dismiss()
                trySendEvent(MemberUiEvent.BillSuccess)
                return@launch
            }
            ALog.d("结账界面", "最终退款金额 finalRefundMoney = $calcRefundMoney 元，orderId = $orderId")
            // toPlainString keeps the amount out of exponent notation. The order IDs go as one
            // comma-separated string.
            val tempRefundRsp = tempRefundMoney(calcRefundMoney.toPlainString(), orderId)
            if (tempRefundRsp.isNullOrEmpty()) {
                removeMMKVData(md5Key)
                ALog.d("结账界面", "退款成功，订单全部删除成功")
                GlobalAdLoadingManager.dismiss()
                trySendEvent(MemberUiEvent.BillSuccess)
            } else {
                ALog.e("结账界面", "退款失败：$tempRefundRsp")
                GlobalAdLoadingManager.dismiss()
                trySendEvent(MemberUiEvent.CommonError(tempRefundRsp ?: ""))
            }
        }
    }



    /**
     * 解析余额，去除"元"、空格、防止异常
     */
    private fun parseRemainFee(balance: String?): BigDecimal {
        // Examples: "12.50元" gives 12.50, "  " gives 0, null gives 0, and "abc" throws, is logged
        // and gives 0.
        return try {
            balance?.replace("元", "")?.trim()
                ?.takeIf { it.isNotBlank() }
                ?.let { BigDecimal(it) }
                ?: BigDecimal.ZERO
        } catch (e: Exception) {
            ALog.e("结账界面", "余额解析失败，balance = $balance,$e")
            BigDecimal.ZERO
        }
    }

    /**
     * 核心退款金额算法：
     *
     * 按流水中"取消激活"记录确定结算区间：
     * - 没有取消激活：区间为全部流水
     * - 只有一次取消激活：区间为 [0, 该次取消激活]
     * - 多次取消激活：区间为最近两次取消激活之间
     *
     * 区间内计算：
     * - 上机费：flow_type == 2 => consumeFee += amount
     * - 押金：flow_type == 8 && flow_desc == "加押金" => rechargeFee += amount
     * - 加钱：flow_type == 16 => rechargeFee += amount
     * - 其他都忽略
     *
     * 最终计算：
     * - refund = rechargeFee - consumeFee
     * - 若 refund 小于 0，取 0
     */
    private fun calcRefundMoneyByLastSession(flowList: List<DownModel>): BigDecimal {
        if (flowList.isEmpty()) {
            ALog.d("退款计算", "流水为空，退款=0")
            return BigDecimal.ZERO
        }

        // The window is found by index in the list sorted by flow_timestamp, so input order does not
        // matter.
        val sortedList = flowList.sortedBy { it.flow_timestamp }
        ALog.d(
            "退款计算",
            "原始流水条数=${flowList.size}，排序后条数=${sortedList.size}"
        )
        sortedList.forEachIndexed { index, flow ->
            ALog.d("流水记录[$index]", flow.toString())
        }

        // Example: sorted types [16, 2, 1 cancel, 16, 2, 1 cancel, 16] have cancels at 2 and 5, so
        // the window is [3,5]. That covers the second recharge and consumption only. The trailing
        // 16 after the last cancel is always excluded.
        val cancelIndexList = sortedList.indices.filter { idx ->
            sortedList[idx].flow_type == 1 &&
                    sortedList[idx].flow_desc == "取消激活"
        }

        val startIdx: Int
        val endIdx: Int

        when {
            cancelIndexList.isEmpty() -> {
                startIdx = 0
                endIdx = sortedList.lastIndex
                ALog.d(
                    "退款计算",
                    "未找到取消激活，按全部流水结算，区间=[$startIdx,$endIdx]"
                )
            }

            cancelIndexList.size == 1 -> {
                startIdx = 0
                endIdx = cancelIndexList.last()
                ALog.d(
                    "退款计算",
                    "只找到一次取消激活，按首次到最近取消激活结算，区间=[$startIdx,$endIdx]"
                )
            }

            else -> {
                // Starting one after the earlier cancel keeps that cancel record out of the
                // window. The window still includes the latest cancel, but type 1 adds nothing.
                startIdx = cancelIndexList[cancelIndexList.size - 2] + 1
                endIdx = cancelIndexList.last()
                ALog.d(
                    "退款计算",
                    "找到多次取消激活，按最近两次取消激活之间结算，区间=[$startIdx,$endIdx]"
                )
            }
        }

        var rechargeFee = BigDecimal.ZERO
        var consumeFee = BigDecimal.ZERO

        for (i in startIdx..endIdx) {
            val flow = sortedList[i]
            // The amount is parsed from its string form, so BigDecimal gets the printed digits. A
            // value that doesn't parse, such as a null amount printed as "null", is logged and
            // counts as zero.
            val amount = try {
                BigDecimal(flow.amount.toString())
            } catch (e: Exception) {
                ALog.e("退款计算", "金额解析失败：$flow,$e")
                BigDecimal.ZERO
            }
            when (flow.flow_type) {
                2 -> {
                    consumeFee = consumeFee.add(amount)
                    ALog.d("退款计算", "上机费计入消费：+$amount，当前消费=$consumeFee")
                }

                8 -> {
                    if (flow.flow_desc == "加押金") {
                        rechargeFee = rechargeFee.add(amount)
                        ALog.d("退款计算", "加押金，吧台操作，计入充值：+$amount，当前充值=$rechargeFee")
                    }
                }

                16 -> {
                    rechargeFee = rechargeFee.add(amount)
                    ALog.d("退款计算", "加钱计入充值：+$amount，当前充值=$rechargeFee")
                }

                else -> {
                    ALog.d(
                        "退款计算",
                        "忽略流水：flow_type=${flow.flow_type}, flow_desc=${flow.flow_desc}, amount=${flow.amount}"
                    )
                }
            }
        }

        // Example: recharge 50 and consumption 70 give -20, which is clamped to 0.
        var refund = rechargeFee.subtract(consumeFee)
        if (refund.compareTo(BigDecimal.ZERO) < 0) {
            ALog.w(
                "退款计算",
                "计算结果小于0，按0处理。充值=$rechargeFee，消费=$consumeFee，原退款=$refund"
            )
            refund = BigDecimal.ZERO
        }

        ALog.d(
            "退款计算",
            "最终结果：充值=$rechargeFee，消费=$consumeFee，退款=$refund"
        )
        return refund
    }


    /**
     * 临时结账退款
     */
    suspend fun tempRefundMoney(refundMoney: String, orderId: String): String? {
        // The service reply is returned unchanged. bill treats null or empty as a successful
        // refund and any other text as the error to show.
        val request = TempRefundMoneyReq(
            idCard = sessionStore.current.idCardPlain ?: "",
            orderId = orderId,
            refundMoney = refundMoney
        )
        return operationService.tempRefundMoney(request)
    }

    suspend fun getDownInfo(): List<DownModel>? {
        // A null query result stays null instead of becoming an empty list, so bill can tell a
        // failed query from an empty flow.
        return queryService.queryDownInfo()?.toDownModelList()
    }

    private fun needPayForOpenCard(): Boolean {
        // Only FACE and NO_CERT modes charge at card opening. A null mode never requires payment.
        val certMode = userInfo().openCardCertMode ?: return false
        return certMode == OpenCardCertMode.FACE ||
                certMode == OpenCardCertMode.NO_CERT
    }

    /**
     * Payment is needed only for those modes when the session is unpaid. Without a live photo,
     * face verification runs first and then needGoPayCheck on IO. With one, checkData prepares the
     * payment and needGoPayOpenCard runs on Main. When no payment is needed, noNeed runs
     * synchronously on the caller's thread.
     */
    fun needGoPay(noNeed: () -> Unit) {
        if (needPayForOpenCard() && !userInfo().openCardSessionPaid) {
            if (userInfo().livePhotoBase64.isNullOrEmpty()) {
                startFace {
                    viewModelScope.launch(Dispatchers.IO) {
                        needGoPayCheck()
                    }
                }
                return
            } else {
                viewModelScope.launch(Dispatchers.IO) {
                    checkData {
                        viewModelScope.launch(Dispatchers.Main) {
                            needGoPayOpenCard()
                        }
                    }
                }
            }
        } else {
            noNeed()
        }
    }

    /**
     * The no-cert request is sent only when noCardPayWay is "c2b" and the vendor is not in
     * onlySupportB2CVendor. Otherwise onSuccess runs at once. After a successful request the
     * returned string, or "", becomes the pay QR code before onSuccess. On failure onSuccess never
     * runs and the returned text is shown.
     */
    internal suspend fun checkData(onSuccess: () -> Unit = {}) {
        if (MainDataModel.mainData.noCardPayWay != "c2b" ||
            currentVendor in  onlySupportB2CVendor
        ) {
            onSuccess()
            return
        }

        val noCertActiveRsp = noCertActiveReq()
        if (noCertActiveRsp.first) {
            updateNoCertPayQrCode(noCertActiveRsp.second ?: "")
            onSuccess()
        } else {
            trySendEvent(MemberUiEvent.CommonError(noCertActiveRsp.second ?: ""))
        }
    }

    /**
     * Built from the session with empty-string defaults and ID_CARD as the fallback type. payCode
     * is null unless given. The Pair's first value reports success, and its second carries the QR
     * data or the error text.
     */
    private suspend fun noCertActiveReq(payCode: String? = null): Pair<Boolean, String?> {
        return operationService.noCertActiveReq(
            NoCertActivateReq(
                idNo = sessionStore.current.idCardPlain ?: "",
                name = sessionStore.current.namePlain ?: "",
                idType = (sessionStore.current.certType ?: IdType.ID_CARD).code,
                livePhotoBase64 = sessionStore.current.livePhotoBase64 ?: "",
                payCode = payCode,
                memFlag = if (sessionStore.current.isMember) 1 else 0,
                memLevel = sessionStore.current.memberInfo?.memberLevel ?: ""
            )
        )
    }

}
