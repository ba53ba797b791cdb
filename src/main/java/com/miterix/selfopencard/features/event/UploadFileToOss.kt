package com.miterix.selfopencard.features.event

import android.util.Log
import com.google.gson.reflect.TypeToken
import com.valvora.alogx.ALog
import com.valvora.sikcore.extension.globalGson
import com.valvora.sikcore.extension.toJson
import com.valvora.siknet.http.HttpUtils
import com.valvora.siknet.http.NetException
import com.valvora.siknet.http.buildHttpErrorMessage
import com.valvora.siknet.mqtt.EMQXHelper
import com.miterix.domain.entity.PushModel
import com.miterix.domain.utils.sdk.GlobalSDK
import java.io.File
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.MultipartBody
import okhttp3.Request
import okhttp3.RequestBody.Companion.asRequestBody

/**
 * 处理从 mqtt 接收到的上传文件到 OSS 的事件
 * 数据格式: JsonObject: filePath="xxx", uploadUrl="xxx"
 */
internal suspend fun uploadFileToOss(
    data: PushModel<*>,
) {
    try {
        val rawData = data.data?.toString() ?: ""

        val payload =
            globalGson.fromJson<Map<String, String>>(rawData, object : TypeToken<Map<String, String>>() {}.type)
        var filePath = payload.get("filePath").orEmpty()
        var uploadUrl = payload.get("uploadUrl").orEmpty()

        if (filePath.isEmpty() || uploadUrl.isEmpty()) {
            ALog.e("mqtt", "uploadFileToOss 参数缺失")
            // 不发送成功包，发送错误信息
            val pushModel = PushModel<Any>(reqId = data.reqId.orEmpty())
            pushModel.type = data.type
            pushModel.machineId = GlobalSDK.sdkUtils.getMachineId()
            pushModel.data = "参数缺失: filePath=$filePath, uploadUrl=$uploadUrl"
            EMQXHelper.getInstance().send(pushModel, "lkMTopic")
            return
        }

        val uploadFile = File(filePath)
        if (!uploadFile.exists()) {
            // 不发送成功包，发送错误信息
            val pushModel = PushModel<Any>(reqId = data.reqId.orEmpty())
            pushModel.type = data.type
            pushModel.machineId = GlobalSDK.sdkUtils.getMachineId()
            pushModel.data = "文件不存在: $filePath"
            EMQXHelper.getInstance().send(pushModel, "lkMTopic")
            return
        }
        val formParams = HashMap<String, String>()
        if (HttpUtils.isLoggerInRequest) {
            Log.i("HttpExtension", uploadUrl)
            Log.i("HttpExtension", formParams.toJson())
        }
        val fileBody = uploadFile.asRequestBody("application/octet-stream".toMediaType())
        val multipartBuilder = MultipartBody.Builder()
            .setType(MultipartBody.FORM)
            .addFormDataPart("file", uploadFile.name, fileBody)
        for ((key, value) in formParams) {
            multipartBuilder.addFormDataPart(key, value)
        }
        val multipartBody = multipartBuilder.build()
        val request = Request.Builder().url(uploadUrl).post(multipartBody).build()

        // 请求失败被全局处理器接管或响应为空时的默认结果
        fun emptyResult(): String? = try {
            globalGson.fromJson<String>("{}", object : TypeToken<String>() {}.type)
        } catch (e: Exception) {
            globalGson.fromJson<String>("[]", object : TypeToken<String>() {}.type)
        }

        var bodyResponse: String? = try {
            HttpUtils.apiClient.newCall(request).execute().use { response ->
                val bodyString = response.body?.string() ?: ""
                if (!response.isSuccessful) {
                    val netException =
                        NetException(request, buildHttpErrorMessage(response.code, bodyString), null)
                    if (!HttpUtils.globalNetExceptionHandler.invoke(request, netException)) {
                        throw netException
                    }
                    emptyResult()
                } else if (bodyString.isBlank()) {
                    emptyResult()
                } else {
                    val contentType = response.header("Content-Type") ?: ""
                    if (!contentType.contains("json", ignoreCase = true) &&
                        !bodyString.trimStart().startsWith("{") &&
                        !bodyString.trimStart().startsWith("[")
                    ) {
                        val netException = NetException(
                            request,
                            "Non-JSON response. Content-Type=$contentType, body=$bodyString",
                            null
                        )
                        if (!HttpUtils.globalNetExceptionHandler.invoke(request, netException)) {
                            throw netException
                        }
                        emptyResult()
                    } else {
                        globalGson.fromJson<String>(bodyString, object : TypeToken<String>() {}.type)
                    }
                }
            }
        } catch (e: Exception) {
            if (e is NetException) throw e
            val netException = NetException(request, e.message, e)
            if (!HttpUtils.globalNetExceptionHandler.invoke(request, netException)) {
                throw netException
            }
            emptyResult()
        }

        // 发送成功包
        val pushModel = PushModel<Any>(reqId = data.reqId.orEmpty())
        pushModel.type = data.type
        pushModel.machineId = GlobalSDK.sdkUtils.getMachineId()
        pushModel.data = bodyResponse ?: "上传完成"
        EMQXHelper.getInstance().send(pushModel, "lkMTopic")
    } catch (e: Exception) {
        ALog.e("mqtt", "uploadFileToOss 异常: ${e.message}")
        // 不发送成功包，发送错误信息
        val pushModel = PushModel<Any>(reqId = data.reqId ?: "")
        pushModel.type = data.type
        pushModel.machineId = GlobalSDK.sdkUtils.getMachineId()
        pushModel.data = "异常: ${e.message}"
        EMQXHelper.getInstance().send(pushModel, "lkMTopic")
    }
}
