package com.miterix.selfopencard.features.event

import android.os.Environment
import com.google.gson.reflect.TypeToken
import com.valvora.alogx.ALog
import com.valvora.sikcore.extension.globalGson
import com.valvora.sikcore.extension.toJson
import com.valvora.sikcore.thread.ThreadUtils
import com.miterix.domain.common.config.Constants
import com.miterix.domain.common.repository.GlobalRepository
import com.miterix.domain.cwdr.CwdrServerUrls
import com.miterix.domain.cwdr.PushHandler
import com.miterix.domain.cwdr.model.rsp.CwdrWriteOffCardRsp
import com.miterix.domain.entity.NoCardQRCodeModel
import com.miterix.domain.entity.PushModel
import com.miterix.domain.server.model.req.HuoyanVerifyResultReq
import com.miterix.service.RechargeService
import com.miterix.service.rechargeFlow
import com.miterix.shared.utils.Tools
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import javax.inject.Inject
import javax.inject.Singleton
import org.greenrobot.eventbus.EventBus

/**
 * MQTT 推送处理：MqttConfig 把收到的消息解析成 [PushModel] 后交给这里。
 * 上传、实名登录、充值类推送在这里处理；其余类型原样转发到 EventBus，
 * 由 MainActivity 与各页面按 type 订阅处理。
 */
@Singleton
class MqttEventHandleImpl @Inject constructor() : PushHandler {

    override fun handlerMessage(data: PushModel<out Any?>) {
        val push = normalize(data)
        ALog.i("mqtt", "收到推送：${push.type}")
        when (push.type) {
            // 上传指定文件到指定地址
            "uploadFileToOss" -> ThreadUtils.runOnIO { uploadFileToOss(push) }
            // 上传当天（或指定日期）日志
            "uploadLog" -> ThreadUtils.runOnIO { uploadLog(push) }
            // 上传指定日期的现场照片
            "uploadLivePhoto" -> ThreadUtils.runOnIO { uploadLivePhoto(push) }
            // 重新登录实名系统
            "realNameLogin" -> ThreadUtils.runOnIO { realNameLogin(GlobalRepository.auditRealNameRepository) }
            // 扫码支付结果：按推送的充值信息完成计费操作，结果以 paySuccess / payFailed 发给页面
            "charge" -> RechargeService.charge(push)
            // 卡通核销充值
            "recharge" -> RechargeService.recharge(push)
            // 消费券核销
            "cancel" -> ThreadUtils.runOnIO {
                val model = globalGson.fromJson(push.data.toString(), CwdrWriteOffCardRsp::class.java)
                rechargeFlow(model, push)
            }
            else -> EventBus.getDefault().post(push)
        }
    }

    /**
     * data 为 JSON 对象或数组时（Gson 解析成 Map / List）：[dataTypes] 中的类型转成订阅方强转的模型，
     * 其余转回 JSON 文本，订阅方按 data.toString() 读取；字符串、布尔值等保持原样。
     */
    private fun normalize(data: PushModel<out Any?>): PushModel<Any?> {
        val push = PushModel<Any?>(data.reqId)
        push.code = data.code
        push.msg = data.msg
        push.type = data.type
        push.machineId = data.machineId
        push.orderId = data.orderId
        push.from = data.from
        val value = data.data
        push.data = if (value is Map<*, *> || value is Collection<*>) {
            dataTypes[data.type]?.let { globalGson.fromJson(value.toJson(), it) } ?: value.toJson()
        } else value
        return push
    }

    private companion object {
        /** 订阅方按模型强转 data 的推送（MainActivity、NoCardPayOnlyActivity） */
        val dataTypes = mapOf(
            "NoCardPayOnly" to NoCardQRCodeModel::class.java,
            "toHuoYanOpenCardSuccess" to HuoyanVerifyResultReq::class.java,
        )
    }

    /**
     * 日志文件：LogUtils 与 LogCenter 的 sdcard/selfOpenCard/logs/main.log（当天），往日为 main-yyyy-MM-dd.log，默认当天
     */
    private suspend fun uploadLog(push: PushModel<Any?>) {
        val (date, uploadUrl) = readDateAndUrl(push)
        val name = if (date == SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(Date())) "main.log" else "main-$date.log"
        val file = File(
            Environment.getExternalStorageDirectory().toString() + File.separator + Constants.APP_FOLDER + File.separator + "logs" + File.separator + name
        )
        uploadFileToOss(uploadPush(push, file, uploadUrl))
    }

    /**
     * 现场照片：sdcard/livePhotos/yyyy-MM-dd.txt，默认当天
     */
    private suspend fun uploadLivePhoto(push: PushModel<Any?>) {
        val (date, uploadUrl) = readDateAndUrl(push)
        val file = Tools.getLivePhotoFile(date)
        uploadFileToOss(uploadPush(push, file, uploadUrl))
    }

    /**
     * data 可以是日期文本，也可以是 {"date":"yyyy-MM-dd","uploadUrl":"xxx"}；
     * 没给地址时上传到 cwdr 的 Android/uploadLog。
     */
    private fun readDateAndUrl(push: PushModel<Any?>): Pair<String, String> {
        val raw = push.data?.toString().orEmpty().trim()
        val payload: Map<String, String> = if (raw.startsWith("{")) {
            globalGson.fromJson(raw, object : TypeToken<Map<String, String>>() {}.type)
        } else {
            mapOf("date" to raw)
        }
        val date = payload["date"].orEmpty().ifEmpty {
            SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(Date())
        }
        val uploadUrl = payload["uploadUrl"].orEmpty().ifEmpty { CwdrServerUrls.uploadLog }
        return date to uploadUrl
    }

    /**
     * 组装 [uploadFileToOss] 需要的推送：type / reqId 不变，回复时原样带回
     */
    private fun uploadPush(push: PushModel<Any?>, file: File, uploadUrl: String): PushModel<Any?> {
        val upload = PushModel<Any?>(push.reqId)
        upload.type = push.type
        upload.data = mapOf("filePath" to file.absolutePath, "uploadUrl" to uploadUrl).toJson()
        return upload
    }
}
