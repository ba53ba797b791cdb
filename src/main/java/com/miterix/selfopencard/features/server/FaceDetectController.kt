/*
 * Answers face-verification requests that arrive as JSON strings, blocking the calling thread
 * until a face capture started through AlipayFaceUtils reports back or 30 seconds pass. It then
 * returns a JSON reply. A fair one-permit semaphore runs every entry point except verifyResult one
 * at a time, so a long face wait holds up every other wrapped call. Each request first passes
 * guard checks on the face cashier desk setting, the screen flags in Config and the DS points, and
 * any failed check answers at once with code 199. The no-card capture path keeps its latch and its
 * result in two companion-level concurrent maps, keyed by a random request id and filled by
 * onNoCardFaceResult.
 */
package com.miterix.selfopencard.features.server

import com.blankj.utilcode.util.StringUtils
import com.google.gson.Gson
import com.google.gson.JsonSyntaxException
import com.google.gson.reflect.TypeToken
import com.valvora.alogx.ALog
import com.valvora.sikcore.extension.globalGson
import com.valvora.sikcore.extension.toJson
import com.valvora.sikcore.thread.ThreadUtils
import com.miterix.domain.audit.realname.model.billing.PostBillingReq
import com.miterix.domain.audit.realname.model.common.CommonResponse
import com.miterix.domain.common.config.Config
import com.miterix.domain.common.config.DomainConfig
import com.miterix.domain.cwdr.enums.StatusEnum
import com.miterix.domain.entity.FaceCompareModel
import com.miterix.domain.entity.FaceDetectResultModel
import com.miterix.domain.entity.MainDataModel
import com.miterix.domain.entity.NoCardFaceModel
import com.miterix.domain.entity.NoCardQRCodeModel
import com.miterix.domain.entity.PaiboFaceDetectReq
import com.miterix.domain.entity.PaiboFaceDetectRsp
import com.miterix.domain.entity.PushModel
import com.miterix.domain.server.model.req.HuoyanFaceRecognizeReq
import com.miterix.domain.server.model.req.HuoyanVerifyResultReq
import com.miterix.domain.server.model.rsp.HuoyanConfigRsp
import com.miterix.domain.server.model.rsp.HuoyanFaceRecognizeRsp
import com.miterix.domain.server.model.rsp.HuoyanVerifyResultRsp
import com.miterix.domain.utils.EventController
import com.miterix.feature.realname.session.RealNameSceneType
import com.miterix.feature.realname.session.RealNameSessionStore
import com.miterix.feature.server.FaceDetectService
import com.miterix.feature.server.RequestBodyPreProcessUtils
import com.miterix.shared.utils.NumberUtil
import com.miterix.service.GlobalService
import com.miterix.ui_base.components.GlobalAdLoadingManager
import com.miterix.ui_base.session.GlobalSession
import com.miterix.ui_base.utils.encrypt.auditRealNameDecrypt
import com.miterix.ui_base.utils.encrypt.logEncrypt
import com.miterix.ui_base.utils.face.AlipayFaceUtils
import com.miterix.ui_base.utils.log.LogUtils
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CountDownLatch
import java.util.concurrent.Semaphore
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicReference
import javax.inject.Inject
import javax.inject.Singleton
import org.greenrobot.eventbus.EventBus

/**
 * Injected as a singleton, so the semaphore is shared by every caller of this service instance,
 * while the companion maps are shared at class level.
 */
@Singleton
class FaceDetectController @Inject constructor(
    private val realNameSessionStore: RealNameSessionStore,
) : FaceDetectService {

    // 控制器方法会阻塞等待人脸结果；串行化使同一时间只处理一个请求。
    private val serialGate = Semaphore(1, true)

    /**
     * acquire sits outside the try, so an interrupted acquire never releases a permit it did not
     * get, while finally releases even when the block throws. The gate is not reentrant: calling a
     * wrapped method from inside another wrapped method on the same thread would block forever.
     */
    private inline fun <T> runSerialized(block: () -> T): T {
        serialGate.acquire()
        try {
            return block()
        } finally {
            serialGate.release()
        }
    }

    /**
     * When the face cashier desk is disabled, the request body is never parsed and a bare 199
     * response is returned. A msgID matching none of the three constants returns a default
     * CommonResponse.
     */
    override fun faceDetect(requestBody: String) = runSerialized {
        checkShowFaceCashierDeskOrReturn() ?: run {
            LogUtils.d(
                "收到消息",
                requestBody.logEncrypt()
            )
            // 解析参数
            val barModel: PostBillingReq = try {
                // The preprocessed body is tried only after a JsonSyntaxException. If that second
                // parse also throws, the exception reaches the caller and runSerialized still
                // releases the gate.
                globalGson.fromJson(requestBody,object : TypeToken<PostBillingReq>(){}.type)
            } catch (e : JsonSyntaxException){
                val pre = RequestBodyPreProcessUtils.preprocessRequestBody(requestBody)
                globalGson.fromJson(pre,object : TypeToken<PostBillingReq>(){}.type)
            }

            val commonResponse = CommonResponse()
            when (barModel.msgID) {
                NumberUtil.parseLong(faceCompare) -> {
                    // The scene type is set here on GlobalSession's store, and handleFaceCompare
                    // sets it again on the injected store.
                    GlobalSession.realNameSessionStore.withSceneType(RealNameSceneType.KS_MODE)
                    handleFaceCompare(barModel, commonResponse)
                }
                NumberUtil.parseLong(getNoCardFace) -> {
                    GlobalSession.realNameSessionStore.withSceneType(RealNameSceneType.BT_MANUAL_MODE)
                    handleNoCardFace(commonResponse)
                }
                NumberUtil.parseLong(setNoCardQR) -> handleSetNoCardQR(barModel, commonResponse)
                else -> commonResponse.toJson()
            }
        }
    }

    private fun handleFaceCompare(
        barModel: PostBillingReq,
        commonResponse: CommonResponse
    ): String {
        val faceCompareModel = Gson().fromJson(
            barModel.msgData,
            FaceCompareModel::class.java
        )
        realNameSessionStore.withSceneType(RealNameSceneType.KS_MODE)
        LogUtils.i("人脸比对服务", "收到人脸照片信息")
        // Checks run in order: an empty photo, then the main-screen flag, then the points, and the
        // first that fails decides the 199 message. Only Config.isInMain counts here, not
        // Config.inConfig.
        return if (StringUtils.isEmpty(faceCompareModel.CertPhoto)) {
            commonResponse.code = 199
            commonResponse.msg = "人脸照片为空"
            commonResponse.toJson()
        } else {
            checkOperableOrFill(commonResponse) ?:
            checkDsEnoughOrFill(commonResponse) ?:
            run {
                // This calls the internal variant because this thread already holds the gate. Code
                // 100 only means the comparison ran; pass or fail is carried inside param.
                val paramJson = chenShuoFaceDetectInternal(faceCompareModel)
                commonResponse.code = 100
                commonResponse.msg = "操作完成"
                commonResponse.param = paramJson
                LogUtils.i("人脸比对服务", "比对结果:${paramJson.logEncrypt()}")
                commonResponse.toJson()
            }
        }
    }

    /**
     * Returns 199 when neither screen flag is set. Otherwise it waits up to 30 seconds and returns
     * 100 whenever any result arrived, including one with an empty livePhoto from the failure
     * callback.
     */
    private fun handleNoCardFace(commonResponse: CommonResponse): String {
        LogUtils.i("无证人脸捕捉", "无证人脸捕捉")
        // 必须前台存在
        if (Config.isInMain || Config.inConfig) {
            // 使用 latch + ConcurrentHashMap 等待人脸结果
            val requestId = UUID.randomUUID().toString()
            val latch = CountDownLatch(1)
            // The latch is registered before the capture starts, so a callback that fires at once
            // still finds a waiter.
            NO_CARD_LATCH_MAP[requestId] = latch
            realNameSessionStore.withSceneType(RealNameSceneType.BT_MANUAL_MODE)
            AlipayFaceUtils.startAlipayFace(onSuccessCodes = { photo ->
                onNoCardFaceResult(requestId, NoCardFaceModel().apply {
                    livePhoto = photo
                })
            }, onFailed = { msg ->
                LogUtils.e("无证人脸捕捉", "无证人脸捕捉失败，$msg")
                onNoCardFaceResult(requestId, NoCardFaceModel().apply {
                    livePhoto = ""
                })
            })
            // Returns null on timeout or interrupt. A failed capture still yields a model with an
            // empty photo, so it takes the success branch.
            val result = awaitNoCardFace(requestId, latch)
            if (result != null) {
                ThreadUtils.runOnIO {
                    // Counted as SUCCESS for every non-null result, on the IO thread, so the reply
                    // does not wait for it.
                    GlobalService.cwdrRecordService.totalAllCount(StatusEnum.SUCCESS)
                }
                commonResponse.code = 100
                commonResponse.msg = "操作完成"
                commonResponse.param = result.toJson()
                return commonResponse.toJson()
            } else {
                commonResponse.code = 199
                commonResponse.msg = "无证人脸捕捉超时或无结果"
                return commonResponse.toJson()
            }
        } else {
            // 后台返回空
            val livePhoto =
                NoCardFaceModel().apply {
                    livePhoto = ""
                }.toJson()
            commonResponse.code = 199
            commonResponse.msg = "当前在不可操作界面"
            commonResponse.param = livePhoto
        return commonResponse.toJson()
        }
    }

    /**
     * Outside the main and config screens this returns 100 without parsing msgData or posting
     * anything.
     */
    private fun handleSetNoCardQR(
        barModel: PostBillingReq,
        commonResponse: CommonResponse
    ): String {
        LogUtils.i("人脸比对服务", "开启无证验证支付")
        if (Config.isInMain || Config.inConfig) {
            return checkDsEnoughOrFill(commonResponse) ?: run {
                val noCardQRCodeModel =
                    globalGson.fromJson<NoCardQRCodeModel>(barModel.msgData,
                        object : TypeToken<NoCardQRCodeModel>(){}.type)
                // Reached only when the points check passes. The parsed model goes to
                // EventController.
                EventController.noCardPayOnly(noCardQRCodeModel)
                commonResponse.code = 100
                commonResponse.msg = "操作完成"
                commonResponse.toJson()
            }
        } else {
            commonResponse.code = 100
            commonResponse.msg = "操作完成"
            return commonResponse.toJson()
        }
    }

    /**
     * checkDsEnoughOrFill is called without a response object, so a points shortage returns the
     * plain text message rather than JSON. Code and Name are decrypted before use, and Photo is
     * passed unchanged.
     */
    override fun paiboFaceDetect(paiboFacedetectReqStr: String) = runSerialized {
        checkShowFaceCashierDeskOrReturn() ?: run {
            checkDsEnoughOrFill() ?: run {
                val paiboFacedetectReq =
                    Gson().fromJson(paiboFacedetectReqStr, PaiboFaceDetectReq::class.java)
                LogUtils.d(
                    "派博实名，收到消息",
                    paiboFacedetectReq.toJson().logEncrypt()
                )
                globalGson.toJson(awaitAlipayFace(paiboFacedetectReq.Code.auditRealNameDecrypt(),
                    paiboFacedetectReq.Name.auditRealNameDecrypt(),
                    paiboFacedetectReq.Photo,
                    { photo -> PaiboFaceDetectRsp.success(photo) },
                    { PaiboFaceDetectRsp.failed() }))
            }
        }
    }

    /**
     * The public entry takes the gate; internal callers that already hold it must use
     * chenShuoFaceDetectInternal.
     */
    override fun chenShuoFaceDetect(faceCompareModel: FaceCompareModel) = runSerialized {
        chenShuoFaceDetectInternal(faceCompareModel)
    }

    private fun chenShuoFaceDetectInternal(faceCompareModel: FaceCompareModel): String {
        // Returns an empty string, not JSON, when the face cashier desk is disabled.
        if (isShowFaceCashierDeskDisabled()) return ""
        LogUtils.d("辰朔实名，收到消息", faceCompareModel.toString().logEncrypt())
        return awaitAlipayFace(faceCompareModel.Code,
            faceCompareModel.Name,
            faceCompareModel.CertPhoto,
            { photo ->
                FaceDetectResultModel().apply {
                    LivePhoto = photo
                    isPass = true
                    // Success always reports a fixed similarity of 80, and failure reports 0
                    // together with the message.
                    Similarity = 80f
                }
            },
            { msg ->
                FaceDetectResultModel().apply {
                    isPass = false
                    Similarity = 0f
                    this.msg = msg
                }
            }).toJson()
    }

    override fun huoyanFaceDetect(huoyanReqDataStr: String) = runSerialized {
        LogUtils.d("火眼实名，收到消息", huoyanReqDataStr.logEncrypt())
        // This check runs before the busy flag is touched, so a refusal here leaves the flag as it
        // was.
        if (isShowFaceCashierDeskDisabled()) {
            return@runSerialized HuoyanFaceRecognizeRsp("", false, "当前界面无法进行人脸") . toJson()
        }
        if (!DomainConfig.huoYanCanFaceDetect) {
            return@runSerialized HuoyanFaceRecognizeRsp("", false, "当前正在进行人脸识别").toJson()
        } else {
            // The flag is cleared here and set back inside the delayed callbacks below, 1.5 s
            // after success and 0.5 s after an error, or at once if the body fails to parse. A
            // call that gets the gate inside that window is refused with the busy message, not
            // queued.
            DomainConfig.huoYanCanFaceDetect = false
        }
        // Gson returns null for an empty body. Turning that into an exception routes it through
        // the catch, which restores the flag and rethrows to the caller.
        val huoyanFaceRecognizeReq = try {
            Gson().fromJson(huoyanReqDataStr, HuoyanFaceRecognizeReq::class.java)
                ?: throw JsonSyntaxException("empty body")
        } catch (e: Exception) {
            DomainConfig.huoYanCanFaceDetect = true
            throw e
        }
        // 发起人脸并阻塞等待结果
        val rsp: HuoyanFaceRecognizeRsp = awaitAlipayFace(
            huoyanFaceRecognizeReq.number,
            huoyanFaceRecognizeReq.name,
            huoyanFaceRecognizeReq.idPhoto,
            { photo ->
                ThreadUtils.runOnIODelayed(1500) {
                    // 人脸后延迟1.5秒后才取消拦截
                    GlobalAdLoadingManager.dismiss()
                    DomainConfig.huoYanCanFaceDetect = true
                    ALog.i("火眼检测拦截释放")
                }
                // On timeout or interrupt, awaitAlipayFace calls the error lambda on the waiting
                // thread, so the 0.5 s flag reset is scheduled in those cases too.
                HuoyanFaceRecognizeRsp(photo, true, "")
            },
            { msg ->
                ThreadUtils.runOnIODelayed(500) {
                    // 人脸后延迟0.5秒后才取消拦截
                    GlobalAdLoadingManager.dismiss()
                    DomainConfig.huoYanCanFaceDetect = true
                    ALog.i("火眼检测拦截释放")
                }
                HuoyanFaceRecognizeRsp("", false, msg)
            }
        )
        // The live photo is logged through ALog.blobString instead of being written inline.
        ALog.i("人脸结果:${rsp.pass},${rsp.msg},${ALog.blobString("现场照片", rsp.livePhoto)}")
        globalGson.toJson(rsp)
    }

    override fun huoyanGetPlaceId() = runSerialized {
        // Wrapped in the gate, so this read-only call waits behind any face capture in progress,
        // for up to 30 seconds.
        val rsp = HuoyanConfigRsp(MainDataModel.mainData.placeId)
        globalGson.toJson(rsp)
    }

    /**
     * Not serialized, so it can run while a face wait holds the gate. It posts the typed PushModel
     * on the default EventBus and answers success whether or not anything receives it. A parse
     * failure goes straight to the caller.
     */
    override fun verifyResult(huoyanVerifyResultReqDataStr: String): String {
        val huoyanVerifyResultReq: HuoyanVerifyResultReq =
            globalGson.fromJson(huoyanVerifyResultReqDataStr,
                object : TypeToken<HuoyanVerifyResultReq>(){}.type)
        val pushModel = PushModel<HuoyanVerifyResultReq>()
        pushModel.type = "toHuoYanOpenCardSuccess"
        pushModel.data = huoyanVerifyResultReq
        EventBus.getDefault().post(pushModel)
        return HuoyanVerifyResultRsp.success().toJson()
    }

    /**
     * 解析showFaceCashierDesk（返回值空为可用，返回-1为不可用）
     */
    private fun isShowFaceCashierDeskDisabled(): Boolean {
        // The constant is on the left, so a null anywhere in the chain gives false, and the desk
        // counts as enabled.
        return "-1" == MainDataModel.mainData
            .machineConfModel?.accountSafeSet?.showFaceCashierDesk
    }

    /**
     * Returns null when usable so callers can chain with the elvis operator. Otherwise it returns
     * a 199 response.
     */
    private fun checkShowFaceCashierDeskOrReturn(): String? {
        return if (isShowFaceCashierDeskDisabled()) {
            CommonResponse(199).toJson()
        } else null
    }

    private fun checkOperableOrFill(commonResponse: CommonResponse): String? {
        return if (!Config.isInMain) {
            LogUtils.i("人脸比对服务", "当前不在可操作界面")
            commonResponse.code = 199
            commonResponse.msg = "当前不在可操作界面"
            commonResponse.toJson()
        } else null
    }

    private fun checkDsEnoughOrFill(
        commonResponse: CommonResponse? = null
    ): String? {
        // Blocks only when DS is 0 and isOpenDs is not "-1". For example, DS 0 with isOpenDs "-1"
        // passes, while DS 0 with isOpenDs null is blocked.
        return if (Config.DS == 0 && !"-1".equals(
                MainDataModel.mainData
                    .machineConfModel?.accountSafeSet?.isOpenDs
            )
        ) {
            LogUtils.i("人脸比对服务", "点数不足")
            commonResponse?.code = 199
            commonResponse?.msg = "点数不足，请充值"
            // With no response object, the plain message text is returned instead of JSON.
            commonResponse?.toJson() ?: "点数不足，请充值"
        } else null
    }

    /**
     * 等待无证人脸捕捉结果（无证捕捉走内部回调，通过 latch 阻塞等待）。
     * 成功返回 [NoCardFaceModel]（含 livePhoto，可能为空）；超时或无结果返回 null。
     */
    private fun awaitNoCardFace(requestId: String, latch: CountDownLatch): NoCardFaceModel? {
        return try {
            // Both map entries are removed on every path. A callback that arrives after this finds
            // no latch and drops its own result.
            val completed = latch.await(FACE_WAIT_TIMEOUT_SECONDS, TimeUnit.SECONDS)
            NO_CARD_LATCH_MAP.remove(requestId)
            val result = NO_CARD_RESULT_MAP.remove(requestId)
            // A result stored just after a timeout is still discarded, because completed is false.
            if (completed && result != null) {
                result
            } else {
                LogUtils.e("无证人脸捕捉", "无证人脸捕捉超时或无结果")
                null
            }
        } catch (e: InterruptedException) {
            Thread.currentThread().interrupt()
            NO_CARD_LATCH_MAP.remove(requestId)
            NO_CARD_RESULT_MAP.remove(requestId)
            LogUtils.errorLog("无证人脸捕捉,无证人脸捕捉等待被中断", e)
            null
        }
    }

    /**
     * 同步阻塞等待 [AlipayFaceUtils.startAlipayFace] 的结果，
     * 并通过 [onSuccess]/[onError] 转成返回对象。
     */
    private fun <T> awaitAlipayFace(
        idCard: String?,
        name: String?,
        photo: String?,
        onSuccess: (livePhoto: String) -> T,
        onError: (msg: String) -> T,
    ): T {
        // The callbacks may run on another thread. The AtomicReference is set before countDown, so
        // after await returns the waiting thread sees the value.
        val result = AtomicReference<T>()
        val latch = CountDownLatch(1)
        // A callback that arrives after the timeout still runs onSuccess or onError, with their
        // side effects, but its value is ignored.
        AlipayFaceUtils.startAlipayFace(idCard = idCard, name = name, avatar = photo, onSuccess = { p ->
            result.set(onSuccess(p))
            latch.countDown()
        }, onFailed = { msg ->
            result.set(onError(msg))
            latch.countDown()
        })
        return try {
            if (latch.await(FACE_WAIT_TIMEOUT_SECONDS, TimeUnit.SECONDS)) {
                // This fallback covers a callback whose mapping returned null.
                result.get() ?: onError("人脸识别无结果")
            } else {
                LogUtils.e("人脸", "人脸识别超时")
                onError("人脸识别超时")
            }
        } catch (e: InterruptedException) {
            Thread.currentThread().interrupt()
            LogUtils.errorLog("人脸,等待被中断", e)
            onError("人脸识别等待被中断:${e.message}")
        }
    }

    companion object {

        /** 无证人脸捕捉等待中的 latch，key 为 requestId */
        private val NO_CARD_LATCH_MAP = ConcurrentHashMap<String, CountDownLatch>()

        /**
         * Holds a result only between the callback and the waiter's removal, under the same
         * request id as the latch map.
         */
        private val NO_CARD_RESULT_MAP = ConcurrentHashMap<String, NoCardFaceModel>()

        /** 等待人脸结果的超时秒数 */
        private const val FACE_WAIT_TIMEOUT_SECONDS = 30L

        /**
         * 外部（无证人脸捕捉结果回调）传入人脸照片：
         * 1. 将结果写入 NO_CARD_RESULT_MAP
         * 2. countDown requestId 对应的 latch，唤醒等待方
         */
        @JvmStatic
        fun onNoCardFaceResult(requestId: String?, result: NoCardFaceModel) {
            // A null or empty id has no waiter, so the result is ignored.
            if (requestId.isNullOrEmpty()) return
            // The result is stored before countDown, so the woken waiter finds it when it removes
            // the entry.
            NO_CARD_RESULT_MAP[requestId] = result
            val latch = NO_CARD_LATCH_MAP[requestId]
            if (latch == null) {
                // No waiter is left for this id, so the result is not kept.
                NO_CARD_RESULT_MAP.remove(requestId)
                return
            }
            latch.countDown()
        }

        /**
         * These are compared with msgID in faceDetect after NumberUtil.parseLong.
         */
        private const val faceCompare = "0x10001001"
        private const val getNoCardFace = "0x10001002"
        private const val setNoCardQR = "0x10001003"
    }
}
