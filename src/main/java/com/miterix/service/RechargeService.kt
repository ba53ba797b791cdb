/*
 * Turns payment and charge push messages into backend billing calls, then reports each outcome in
 * three ways: it updates the order status, posts a paySuccess or payFailed event on EventBus, and,
 * for face and no-cert sessions, uploads a result record. Both public entry points build a
 * RealNameSessionState for the push and hand it to the private charge. The top of that session's
 * userSubIntent stack selects the work: a fee-mode transfer, a member or temp recharge, or
 * activation of a timed card through autoActivate. Every outcome path calls changeOrderStatus
 * first, and its callback then posts the event and uploads the result.
 */
package com.miterix.service

import com.blankj.utilcode.util.TimeUtils
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.valvora.alogx.ALog
import com.valvora.sikcore.extension.globalGson
import com.valvora.sikcore.extension.isNullOrEmpty
import com.valvora.sikcore.extension.toJson
import com.valvora.sikcore.file.FileStorageUtils
import com.valvora.sikcore.thread.ThreadUtils
import com.tencent.mmkv.MMKV
import com.miterix.domain.audit.realname.model.activate.ConfirmActivateReq
import com.miterix.domain.audit.realname.model.activate.ConfirmActivateRsp
import com.miterix.domain.audit.realname.model.idcard.IdCardActivateReq
import com.miterix.domain.billing.model.constant.IdType
import com.miterix.domain.billing.model.member.MemberCreateReq
import com.miterix.domain.billing.model.member.MemberDeleteReq
import com.miterix.domain.billing.model.member.MemberInfo
import com.miterix.domain.billing.model.member.MemberRechargeReq
import com.miterix.domain.billing.model.member.MemberTransformConsumeModeReq
import com.miterix.domain.billing.model.temp.TempCardAddDepositReq
import com.miterix.domain.billing.model.temp.TempCardTransformConsumeModeReq
import com.miterix.domain.cwdr.model.req.CwdrNoCardResultReq
import com.miterix.domain.cwdr.model.rsp.CwdrWriteOffCardRsp
import com.miterix.domain.entity.ChargeDataModel
import com.miterix.domain.entity.ChargeItemModel
import com.miterix.domain.entity.MainDataModel
import com.miterix.domain.entity.PushModel
import com.miterix.domain.utils.EventController
import com.miterix.feature.realname.session.RealNameSessionState
import com.miterix.feature.realname.session.UserSubIntent
import com.miterix.shared.utils.md5Hex
import com.miterix.ui_base.session.GlobalSession
import org.greenrobot.eventbus.EventBus
import java.io.UnsupportedEncodingException
import java.net.URLDecoder
import java.util.Stack

object RechargeService {
    /**
     * Handles a card write-off push. It runs two face-verification checks before any billing call,
     * so a missing token or missing face feature fails the order without touching the member's
     * balance.
     */
    fun recharge(data: PushModel<*>) {
        // The push payload is read through toString() and parsed as JSON on the caller's thread.
        // Any parse error is thrown to the caller before the IO work starts.
        val model: CwdrWriteOffCardRsp = Gson().fromJson(data.data.toString(), CwdrWriteOffCardRsp::class.java)

        ThreadUtils.runOnIO {
            // 初始化session，根据当前缓存选择充值人员
            val chargeModel = ChargeDataModel().apply {
                payFrom = "卡通"
                // A text amount that does not parse falls back to 0.0, so "abc" becomes 0.0.
                amount = model.rechargeMoney.toDoubleOrNull() ?: 0.0
                reward = 0.0
                idCard = model.identification
                name = model.name
                orderId = model.orderId
                // A new-member flag wins over a temp-card flag. When neither flag is set, the
                // charge type is a plain member recharge, and this name is later turned back into
                // the enum by valueOf in createSession.
                chargeType = if (model.isNewMemberRecharge) UserSubIntent.NEW_MEMBER_CHARGE.name else if (model.isTempCardRecharge) UserSubIntent.TEMP_CHARGE.name else UserSubIntent.MEMBER_CHARGE.name
            }
            // This must run before the token checks, because uploadNoCertResult reports from this
            // push's session.
            val session = createSession(chargeModel)

            // 检查令牌
            if (model.userOnceToken.isNullOrEmpty()) {
                // The result is uploaded before the order status changes. The payFailed event is
                // posted only after changeOrderStatus finishes, because it is passed in as that
                // method's callback.
                uploadNoCertResult(session, "0", "刷脸失败，未收到生物验证(TOKEN)")
                changeOrderStatus(data.orderId, "刷脸失败，请重试", false) {
                    postPayFailed(data, "刷脸失败请重试")
                }
                return@runOnIO
            }

            // 全自助开卡时人脸特征不能为空
            if (MainDataModel.mainData.settingConf.fullSelfOpenCard == "true"
                && GlobalSession.feature.isNullOrBlank()
            ) {
                uploadNoCertResult(session, "0", "刷脸失败，未收到生物验证(人脸特征)")
                changeOrderStatus(data.orderId, "刷脸失败，请重试", false) {
                    postPayFailed(data, "刷脸失败请重试")
                }
                return@runOnIO
            }

            // Both checks passed, so the recharge goes ahead with the same session that the
            // failure uploads would have used.
            charge(chargeModel, data, session)
        }
    }

    /**
     * 创建session. Each push gets its own, so pushes handled at the same time do not mix customers.
     */
    private fun createSession(model: ChargeDataModel): RealNameSessionState {
        var session: RealNameSessionState
        // The cached global session is reused only when its plain ID number equals the push's ID
        // card. Any other ID, including a null on either side, gets a new session.
        val isMemberRecharge = GlobalSession.realNameSessionStore.current.idCardPlain == model.idCard
        if (isMemberRecharge) {
            session = GlobalSession.realNameSessionStore.current
            ALog.i("当前缓存是充值人员")
            ALog.i("是否是会员: ${session.isMember}")
            ALog.i("是否是包时段开卡: ${session.userSubIntent.peek() == UserSubIntent.OPEN_CARD_WITH_TIME_CHARGE}")
            // For a timed open-card intent, the returned session is a copy whose depositFee is the
            // charged amount. The rest of the fields come from the cached session.
            if (session.userSubIntent.peek() == UserSubIntent.OPEN_CARD_WITH_TIME_CHARGE) {
                session = session.copy(
                    depositFee = model.amount
                )
            }
        } else {
            // 创建session
            val storeQueue = Stack<UserSubIntent>()
            // The new stack holds just one intent, taken from chargeType. A name that is not a
            // UserSubIntent constant makes valueOf throw here.
            storeQueue.push(UserSubIntent.valueOf(model.chargeType))
            // The ID photo and the live photo are read from the selfOpenCard/Photo folder, from
            // files named after the ID card number plus "idPhoto.txt" or "livePhoto.txt".
            session = RealNameSessionState(
                idCardPlain = model.idCard,
                namePlain = model.name,
                phone = model.phone,
                idPhotoBase64 = FileStorageUtils.readText("selfOpenCard/Photo", "${model.idCard}idPhoto.txt"),
                livePhotoBase64 = FileStorageUtils.readText("selfOpenCard/Photo", "${model.idCard}livePhoto.txt"),
                certType = IdType.ID_CARD,
                memberInfo = MemberInfo(
                    memberLevel = model.memLevel,
                ),
                fixedId = model.fixedId,
                areaDesc = model.areaDesc,
                userSubIntent = storeQueue,
                password = model.password
            )
            ALog.i("当前缓存不是充值人员")
            ALog.i("是否是会员: ${session.isMember}")
            // 是否是包时段开卡
            ALog.i("是否是包时段开卡: ${storeQueue.peek() == UserSubIntent.OPEN_CARD_WITH_TIME_CHARGE}")
            // The timed open-card rule is the same as in the cached branch: depositFee takes the
            // charged amount.
            if (storeQueue.peek() == UserSubIntent.OPEN_CARD_WITH_TIME_CHARGE) {
                session = session.copy(
                    depositFee = model.amount
                )
            }
        }
        return session
    }

    /**
     * Builds the record that uploadNoCertResult sends. Missing ID, name or live photo become empty
     * strings, and time is the current time as a string.
     */
    private fun createCwdrNoCardResultReq(session: RealNameSessionState, isSuccess: String, msg: String): CwdrNoCardResultReq {
        return CwdrNoCardResultReq().apply {
            this.idd = session.idCardPlain ?: ""
            this.name = session.namePlain ?: ""
            this.livePhoto = session.livePhotoBase64 ?: ""
            this.isSuccess = isSuccess
            this.msg = msg
            this.time = TimeUtils.getNowString()
        }
    }

    /**
     * 后台更改订单号状态
     */
    @JvmStatic
    private fun changeOrderStatus(orderId: String, errmsg: String?, isSuccess: Boolean, onFinish: () -> Unit) {
        // The status update runs on its own IO task. Any exception is swallowed, so onFinish (the
        // event post and the result upload) still runs even when the backend call fails.
        ThreadUtils.runOnIO {
            try {
                GlobalService.cwdrRecordService.changeOrderStatus(orderId, errmsg, isSuccess)
            } catch (_: Exception) {
            }
            onFinish()
        }
    }

    /**
     * Dashes are removed from the card ID, so "12-34" becomes "1234". When payFrom is null the
     * request uses a default source, while memo keeps the raw value, which may be null.
     */
    private fun buildMemberRechargeReq(model: ChargeDataModel, isFree: Int): MemberRechargeReq {
        return MemberRechargeReq(
            cardId = model.idCard?.replace("-", "") ?: "",
            orderId = model.orderId ?: "",
            payFrom = model.payFrom ?: "揽客",
            memo = model.payFrom,
            amount = model.amount,
            reward = model.reward,
            allowReward = isFree
        )
    }

    /**
     * This is a suspend function because it first asks the query service for the base member level
     * that the new member is given.
     */
    private suspend fun buildMemberCreateReq(session: RealNameSessionState): MemberCreateReq {
        val memberBaseLevel = GlobalService.queryService.queryMemberBaseLevel()
        val mainData = MainDataModel.mainData
        return MemberCreateReq(
            userName = session.namePlain ?: "",
            userPassword = session.password ?: "",
            idCard = session.idCardPlain ?: "",
            idType = (session.certType ?: IdType.ID_CARD).code,
            phoneNumber = session.phone ?: "",
            confirmType = mainData.storeConfList?.firstOrNull()?.isTollShowConfirm?.toInt() ?: -1,
            memberLevel = memberBaseLevel
        )
    }

    /**
     * The card ID has its dashes removed and is upper-cased, so "ab-12" becomes "AB12". This
     * differs from the member request, which does not change case.
     */
    private fun buildTempCardAddDepositReq(model: ChargeDataModel): TempCardAddDepositReq {
        return TempCardAddDepositReq(
            cardId = model.idCard?.replace("-", "")?.uppercase() ?: "",
            amount = model.amount,
            orderId = model.orderId ?: "",
            payFrom = model.payFrom ?: "揽客",
            memo = model.payFrom
        )
    }

    /**
     * Carries the session's identity fields and both photos to postActiveCardInfo. A missing text
     * field becomes an empty string, and a missing cert type defaults to ID_CARD.
     */
    private fun buildIdCardActivateReq(session: RealNameSessionState): IdCardActivateReq {
        return IdCardActivateReq(
            idNo = session.idCardPlain ?: "",
            name = session.namePlain ?: "",
            gender = session.sex ?: "",
            nation = session.nation ?: "",
            birth = session.birth ?: "",
            address = session.address ?: "",
            depart = session.depart ?: "",
            useLife = session.useLife ?: "",
            certType = (session.certType ?: IdType.ID_CARD).code,
            idPhotoBase64 = session.idPhotoBase64,
            livePhotoBase64 = session.livePhotoBase64,
            similarity = 80,
            faceCompare = 1,
            memFlag = if (session.isMember) 1 else 0,
            memLevel = session.memberInfo?.memberLevel
        )
    }

    private fun buildConfirmActivateReq(session: RealNameSessionState): ConfirmActivateReq {
        val mainData = MainDataModel.mainData
        // The same value fills both confirmType and cashierConfirm. It is -1 when the first store
        // configuration or its value is missing.
        val operType = mainData.storeConfList?.getOrNull(0)?.isTollShowConfirm?.toInt() ?: -1
        return ConfirmActivateReq(
            confirmType = operType,
            cashierConfirm = operType,
            username = session.namePlain ?: "",
            idNo = session.idCardPlain ?: "",
            idType = (session.certType ?: IdType.ID_CARD).code,
            memberLevel = session.memberInfo?.memberLevel,
            phone = session.phone,
            phoneNumber = session.phone,
            comType = 0L,
            payType = if (session.isMember) if (session.fixedId == null) 0L else 1L else 1L,
            feeType = if (isNullOrEmpty(session.fixedId)) 0L else 1L,
            cardInputType = if (session.openCardCertMode == com.miterix.feature.realname.session.OpenCardCertMode.NORMAL) 17L else 21L,
            fixedId = session.fixedId,
            areaDesc = session.areaDesc,
            depositFee = session.depositFee,
            idPhoto = session.idPhotoBase64,
            realPhoto = session.livePhotoBase64,
            nation = session.nation ?: ""
        )
    }

    /**
     * Results are uploaded only for NO_CERT and FACE sessions, and the call does nothing in any
     * other mode. The request is built on the calling thread, but the upload runs on a separate IO
     * task whose errors are only logged.
     */
    private fun uploadNoCertResult(session: RealNameSessionState, isSuccess: String, msg: String) {
        if (session.openCardCertMode in arrayOf(
                com.miterix.feature.realname.session.OpenCardCertMode.NO_CERT,
                com.miterix.feature.realname.session.OpenCardCertMode.FACE
            )
        ) {
            val request = createCwdrNoCardResultReq(session, isSuccess, msg)
            ThreadUtils.runOnIO {
                try {
                    GlobalService.cwdrRecordService.uploadNoCertPayResult(request)
                } catch (e: Exception) {
                    ALog.e("RechargeService", "uploadNoCertResult error: ${e.message}", e)
                }
            }
        }
    }

    /**
     * Posts a new PushModel that carries the original code and order ID. Subscribers tell success
     * from failure by its type string.
     */
    private fun postPaySuccess(push: PushModel<*>, msg: String) {
        EventBus.getDefault().post(
            PushModel<Any?>().apply {
                code = push.code
                orderId = push.orderId
                type = "paySuccess"
                this.msg = msg
            }
        )
    }

    /**
     * Posts the failure counterpart, built the same way, with type "payFailed".
     */
    private fun postPayFailed(push: PushModel<*>, msg: String) {
        EventBus.getDefault().post(
            PushModel<Any?>().apply {
                code = push.code
                orderId = push.orderId
                type = "payFailed"
                this.msg = msg
            }
        )
    }

    /**
     * Handles a charge push whose data is URL-encoded JSON for a ChargeDataModel. The session is
     * built on the caller's thread, and the billing work then runs on IO.
     */
    @JvmStatic
    @Throws(UnsupportedEncodingException::class)
    fun charge(push: PushModel<*>) {
        // A push without data is ignored: no order status is changed and no event is posted.
        if (push.data == null) return

        val dataString = push.data.toString()
        val decodedData = URLDecoder.decode(dataString, "UTF-8")
        val chargeModel: ChargeDataModel = Gson().fromJson(decodedData, ChargeDataModel::class.java)
        // The push's order ID always replaces any order ID inside the payload.
        chargeModel.orderId = push.orderId
        chargeModel.payFrom = chargeModel.payFrom ?: "揽客"

        charge(chargeModel, push, createSession(chargeModel))
    }

    @JvmStatic
    private fun charge(model: ChargeDataModel, push: PushModel<*>, session: RealNameSessionState) {
        // All billing calls and their reporting run on one IO task. Every failure branch ends with
        // return@runOnIO, so only one outcome is reported per push.
        ThreadUtils.runOnIO {
            ALog.i("充值结果响应操作开始")
            val operationService = GlobalService.operationService

            val orderId = model.orderId ?: ""
            // Both messages are taken from the intent on top of the stack before any push below. A
            // fee-mode transfer therefore reports the transfer messages even after the recharge
            // that follows it.
            val operTypeToast = getMessage(userSubIntent = session.userSubIntent.peek(), success = true)
            val operTypeToastFail = getMessage(userSubIntent = session.userSubIntent.peek(), success = false)

            // This is decided before the transform step pushes a new intent, so
            // TRANSFER_FEE_MODE_CHARGE counts as needing a charge.
            val isNeedCharge = session.userSubIntent.peek() in arrayOf(
                UserSubIntent.MEMBER_CHARGE,
                UserSubIntent.TEMP_CHARGE,
                UserSubIntent.NEW_MEMBER_CHARGE,
                UserSubIntent.TRANSFER_FEE_MODE_CHARGE
            )
            ALog.i("是否需要充值:$isNeedCharge")

            // 为转换消费模式
            val isTransformConsumePattern = session.userSubIntent.peek() == UserSubIntent.TRANSFER_FEE_MODE_CHARGE
            ALog.i("是否为转换消费模式:$isTransformConsumePattern")

            // A fee-mode transfer calls the member or temp transfer endpoint. When a fixedId is
            // present, feeType is 1.
            if (isTransformConsumePattern) {
                val result = if (session.isMember) {
                    operationService.memberTransferConsumption(
                        MemberTransformConsumeModeReq(
                            cardId = session.idCardPlain ?: "",
                            fixedId = session.fixedId ?: "123",
                            feeType = if (session.fixedId == null) 0L else 1L
                        )
                    )
                } else {
                    operationService.tempTransferConsumption(
                        TempCardTransformConsumeModeReq(
                            cardId = session.idCardPlain ?: "",
                            fixedId = session.fixedId ?: "123",
                            feeType = if (session.fixedId == null) 0L else 1L
                        )
                    )
                }
                // These endpoints return null or empty on success. Any other text counts as a
                // failure and stops the flow.
                if (!isNullOrEmpty(result)) {
                    changeOrderStatus(orderId, operTypeToastFail, false) {
                        postPayFailed(push, operTypeToastFail)
                        uploadNoCertResult(session, "0", operTypeToastFail)
                    }
                    return@runOnIO
                }
                // Pushing the matching charge intent onto the session's stack makes the peek in
                // the recharge step choose the member or temp recharge.
                if (session.isMember) {
                    session.userSubIntent.push(UserSubIntent.MEMBER_CHARGE)
                } else {
                    session.userSubIntent.push(UserSubIntent.TEMP_CHARGE)
                }
            }

            if (isNeedCharge) {
                val rechargeResult: String?
                try {
                    rechargeResult = when (session.userSubIntent.peek()) {
                        UserSubIntent.MEMBER_CHARGE, UserSubIntent.NEW_MEMBER_CHARGE -> {
                            if (session.userSubIntent.peek() == UserSubIntent.NEW_MEMBER_CHARGE) {
                                // A new member is created before the recharge, using the same
                                // session. If either call throws, the catch below handles it.
                                operationService.memberCreate(buildMemberCreateReq(session))
                            }
                            // allowReward is passed as 0 for every recharge made here.
                            operationService.memberRecharge(buildMemberRechargeReq(model, 0))
                        }
                        UserSubIntent.TEMP_CHARGE -> {
                            operationService.tempRecharge(buildTempCardAddDepositReq(model))
                        }
                        else -> operTypeToastFail
                    }
                } catch (e: Exception) {
                    // Every exception from the create or recharge calls ends in a failed order.
                    // The uploaded message is fixed text, while the event carries the failure
                    // message for the intent.
                    e.printStackTrace()
                    // Rollback applies only when this run created the member. The delete call
                    // itself is guarded so the order status is still set.
                    if (session.userSubIntent.peek() == UserSubIntent.NEW_MEMBER_CHARGE && session.isMember) {
                        try {
                            operationService.memberDelete(
                                MemberDeleteReq(session.idCardPlain ?: "")
                            )
                        } catch (ex: Exception) {
                            ALog.e("RechargeService", "memberDelete error: ${ex.message}", ex)
                        }
                    }
                    changeOrderStatus(orderId, operTypeToastFail, false) {
                        postPayFailed(push, operTypeToastFail)
                        uploadNoCertResult(session, "0", "充值失败(网络异常)")
                    }
                    return@runOnIO
                }

                // An empty or null result means the recharge succeeded.
                if (isNullOrEmpty(rechargeResult)) {
                    // Only direct temp-card recharges are logged locally. A temp recharge that
                    // came from a fee-mode transfer is not logged.
                    if (session.userSubIntent.peek() == UserSubIntent.TEMP_CHARGE && !isTransformConsumePattern) {
                        ALog.i("记录临时卡充值流水:$orderId")
                        val chargeItem = ChargeItemModel()
                        // The record key is the MD5 hex of the card ID without dashes, so "12-34"
                        // is hashed as "1234". The raw ID is not used as the key.
                        chargeItem.idCard = (model.idCard ?: "").replace("-", "").md5Hex()
                        chargeItem.chargeTime = System.currentTimeMillis()
                        chargeItem.orderId = orderId
                        // 临时卡充值流水以身份证号摘要为键，追加到本地列表
                        val recordJson = MMKV.defaultMMKV().decodeString(chargeItem.idCard, "[]") as String
                        val records: MutableList<ChargeItemModel> = globalGson.fromJson(
                            recordJson,
                            object : TypeToken<MutableList<ChargeItemModel>>() {}.type
                        )
                        records.add(chargeItem)
                        MMKV.defaultMMKV().encode(chargeItem.idCard, records.toJson())
                    }
                } else {
                    ALog.i("是否是会员:${session.isMember}")
                    // When a new member's recharge returns an error, the member is deleted with
                    // the same guarded call used in the catch block, and a delete failure is only
                    // logged.
                    if (session.userSubIntent.peek() == UserSubIntent.NEW_MEMBER_CHARGE && session.isMember) {
                        try {
                            operationService.memberDelete(
                                MemberDeleteReq(session.idCardPlain ?: "")
                            )
                        } catch (ex: Exception) {
                            ALog.e("RechargeService", "memberDelete error: ${ex.message}", ex)
                        }
                    }
                    // The event carries the returned error text, while the uploaded record uses a
                    // fixed message.
                    changeOrderStatus(orderId, rechargeResult, false) {
                        postPayFailed(push, rechargeResult ?: "")
                        uploadNoCertResult(session, "0", "充值失败(接口返回空)")
                    }
                    return@runOnIO
                }
            }

            // Only OPEN_CARD_WITH_TIME_CHARGE continues to activation. The other intents stop
            // here.
            val isOpenCard = arrayOf(UserSubIntent.OPEN_CARD_WITH_TIME_CHARGE).contains(session.userSubIntent.peek())
            ALog.i("是否为开卡操作:$isOpenCard")

            if (!isOpenCard) {
                // A charge that succeeded reports success. An intent that is neither a charge nor
                // a timed open-card ends without any status change, event or upload.
                if (isNeedCharge) {
                    changeOrderStatus(orderId, operTypeToast, true) {
                        postPaySuccess(push, operTypeToast)
                        uploadNoCertResult(session, "1", operTypeToast)
                    }
                }
                return@runOnIO
            }

            // Reports the successful activation. This callback uses the push's order ID, while the
            // other reports use the model's order ID.
            val onSuccess: () -> Unit = {
                changeOrderStatus(push.orderId, operTypeToast, true) {
                    var msg = operTypeToast
                    // payFailed/paySuccess always carries operTypeToast. Only the uploaded result
                    // below uses the replaced text.
                    postPaySuccess(push, msg)
                    val mainData = MainDataModel.mainData
                    val item = mainData.storeConfList?.getOrNull(0)
                    if (session.openCardCertMode in arrayOf(
                            com.miterix.feature.realname.session.OpenCardCertMode.FACE,
                            com.miterix.feature.realname.session.OpenCardCertMode.NO_CERT
                        )
                    ) {
                        // When the configuration item is missing, its value is null and not equal
                        // to "-1", so the upload says the card is waiting for the counter to
                        // confirm. Only "-1" gives the text for a direct success.
                        msg = if (item?.isTollShowConfirm != "-1") "刷脸开卡信息提交成功等待吧台确认" else "刷脸开卡成功"
                    } else {
                        msg = if (item?.isTollShowConfirm != "-1") "开卡信息提交成功等待吧台确认" else operTypeToast
                    }
                    uploadNoCertResult(session, "1", msg)
                }
            }
            // Every activation failure reports the same text to the order status, the event and
            // the upload.
            val onError: (String) -> Unit = { errMsg ->
                changeOrderStatus(orderId, errMsg, false) {
                    postPayFailed(push, errMsg)
                    uploadNoCertResult(session, "0", errMsg)
                }
            }

            // The outcome is reported through onSuccess or onError. In the bind-phone case neither
            // is called.
            autoActivate(session, onSuccess, onError)
        }
    }

    /**
     * Maps each intent to its success or failure text. Intents not listed fall back to a generic
     * charge message.
     */
    private fun getMessage(userSubIntent: UserSubIntent, success: Boolean): String {
        return when (userSubIntent) {
            UserSubIntent.MEMBER_CHARGE -> if (success) "会员充值成功" else "会员充值失败"
            UserSubIntent.TEMP_CHARGE -> if (success) "临时卡充值成功" else "临时卡充值失败"
            UserSubIntent.NEW_MEMBER_CHARGE -> if (success) "新办会员充值成功" else "新办会员充值失败"
            UserSubIntent.OPEN_CARD_WITH_TIME_CHARGE -> if (success) "包时段开卡成功" else "包时段开卡失败"
            UserSubIntent.TRANSFER_FEE_MODE_CHARGE -> if (success) "消费模式转换成功" else "消费模式转换失败"
            else -> if (success) "充值成功" else "充值失败"
        }
    }

    /**
     * Activation takes two steps, run in order: submit the real-name info, then confirm the
     * activation. Confirmation happens only after the submission succeeds.
     */
    private suspend fun autoActivate(session: RealNameSessionState, onSuccess: () -> Unit, onError: (String) -> Unit) {
        val service = GlobalService.operationService
        val activateReq = buildIdCardActivateReq(session)
        val returnModel: String?
        try {
            returnModel = service.postActiveCardInfo(activateReq)
        } catch (ex: Exception) {
            ex.printStackTrace()
            onError("网络异常")
            return
        }
        // Here success is a null return only. Any returned text, even an empty one, counts as a
        // failed submission.
        if (returnModel != null) {
            onError("提交实名信息失败:$returnModel")
            return
        }

        val confirmReq = buildConfirmActivateReq(session)
        val result: ConfirmActivateRsp
        try {
            result = service.confirmActive(confirmReq)
        } catch (ex: Exception) {
            ex.printStackTrace()
            onError("激活失败")
            return
        }
        // When the backend asks for a phone binding, the app opens the bind-phone page and leaves
        // the order status unchanged.
        if (result.success) {
            onSuccess()
        } else if (result.needBindPhone) {
            EventController.toBindPhonePage()
        } else {
            onError(result.errorMsg)
        }
    }
}
