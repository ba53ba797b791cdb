package com.miterix.data.cwdr

import android.util.Log
import com.google.gson.reflect.TypeToken
import com.valvora.alogx.ALog
import com.valvora.sikcore.extension.toJson
import com.valvora.sikcore.extension.globalGson
import com.valvora.siknet.http.HttpUtils
import com.valvora.siknet.http.NetException
import com.valvora.siknet.http.buildHttpErrorMessage
import com.valvora.siknet.http.encodeQuery
import com.miterix.domain.common.config.Config
import com.miterix.domain.cwdr.CwdrRepository
import com.miterix.domain.cwdr.CwdrServerUrls
import com.miterix.domain.cwdr.error.CwdrError
import com.miterix.domain.cwdr.model.rsp.CwdrBaseRsp
import com.miterix.domain.entity.ChargePackageModel
import okhttp3.Request

// This file shows part 14 of the class CwdrRepositoryImpl. This part holds the
// charge package query: it refreshes the token, fetches the package list over HTTP,
// converts the response into a model and groups the recharges by type.
//
// Listed members used here, declared in other parts:
//   private suspend fun toBaseResult(rsp: CwdrBaseRsp, s: String, function: suspend () -> Unit): Result<Any?>
//   suspend fun updateToken()
//   val cwdrGson: Gson
/**
 * CWDR API 仓库实现
 */
class CwdrRepositoryImpl : CwdrRepository {
    companion object {
        private const val TAG = "CWDR"
    }

    // ==================== 充电相关 API ====================

    override suspend fun queryChargePackage(): Result<ChargePackageModel> {
        return try {
            updateToken()

            // Fallback body used when the global handler swallows an HTTP error or the body is empty
            fun emptyResponse(): CwdrBaseRsp = try {
                // If "{}" cannot be parsed into CwdrBaseRsp, "[]" is tried next.
                globalGson.fromJson<CwdrBaseRsp>("{}", object : TypeToken<CwdrBaseRsp>() {}.type)
            } catch (e: Exception) {
                globalGson.fromJson<CwdrBaseRsp>("[]", object : TypeToken<CwdrBaseRsp>() {}.type)
            }

            var url = CwdrServerUrls.getReu
            val parameters = emptyMap<String, Any>()
            if (HttpUtils.isLoggerInRequest) {
                Log.i("HttpExtension", url)
                Log.i("HttpExtension", parameters.toJson())
            }
            if (parameters.isNotEmpty()) {
                val query = encodeQuery(parameters)
                url = buildString {
                    append(url)
                    append(if (url.contains("?")) "&" else "?")
                    append(query)
                }
            }
            val request = Request.Builder().url(url).get().build()
            val response: CwdrBaseRsp = try {
                HttpUtils.apiClient.newCall(request).execute().use { httpResponse ->
                    val bodyString = httpResponse.body?.string() ?: ""
                    if (!httpResponse.isSuccessful) {
                        val error = NetException(request, buildHttpErrorMessage(httpResponse.code, bodyString), null)
                        // If the global handler does not accept the error, it is thrown; otherwise
                        // parsing continues on an empty body.
                        if (!HttpUtils.globalNetExceptionHandler.invoke(request, error)) {
                            throw error
                        }
                        emptyResponse()
                    } else if (bodyString.isBlank()) {
                        emptyResponse()
                    } else {
                        val contentType = httpResponse.header("Content-Type") ?: ""
                        // A body counts as JSON if the Content-Type mentions json or the body
                        // starts with "{" or "[".
                        if (!contentType.contains("json", ignoreCase = true)
                            && !bodyString.trimStart().startsWith("{")
                            && !bodyString.trimStart().startsWith("[")
                        ) {
                            val error = NetException(
                                request,
                                "Non-JSON response. Content-Type=$contentType, body=$bodyString",
                                null
                            )
                            if (!HttpUtils.globalNetExceptionHandler.invoke(request, error)) {
                                throw error
                            }
                            emptyResponse()
                        } else {
                            globalGson.fromJson<CwdrBaseRsp>(bodyString, object : TypeToken<CwdrBaseRsp>() {}.type)
                        }
                    }
                }
            } catch (e: Exception) {
                // Anything other than a NetException is wrapped, so the global handler always
                // receives a NetException.
                val error = if (e is NetException) e else NetException(request, e.message, e)
                if (!HttpUtils.globalNetExceptionHandler.invoke(request, error)) {
                    throw error
                }
                emptyResponse()
            }
            val bResult = toBaseResult(response, "queryChargePackage") { updateToken() }

            // 将 bResult 转换为 ChargePackageModel
            val result: Result<ChargePackageModel?> = bResult.mapCatching { data ->
                if (data == null) {
                    null
                } else {
                    try {
                        // Serialising the generic data back to JSON and parsing it again turns it
                        // into the typed model.
                        cwdrGson.fromJson<ChargePackageModel>(
                            cwdrGson.toJson(data),
                            object : TypeToken<ChargePackageModel>() {}.type
                        )
                    } catch (e: Exception) {
                        ALog.e("$TAG queryChargePackage: 数据解析失败", e.message.toString())
                        throw CwdrError.ServerError(-2, "$TAG queryChargePackage: 数据解析失败: ${e.message}")
                    }
                }
            }
            if (result.isSuccess) {
                // 将充值类型进行归类
                val chargeModel = result.getOrNull() ?: ChargePackageModel()
                // When recharges is null, Config.hasTempChargeSite keeps its previous value
                // instead of being reset.
                chargeModel.recharges?.let {
                    for (charge in it) {
                        // toInt truncates, so a rechargeMoney of 49.9 gives the title "充值49元".
                        charge.chargeTitle = "充值${charge.rechargeMoney.toInt()}元"
                        // Only an exact 0.0 gives an empty tag; a reward of 0.5 still shows
                        // "奖励0元".
                        charge.chargeRewardTag = if (charge.rewardMoney == 0.0) "" else "奖励${charge.rewardMoney.toInt()}元"
                        // A recharge whose type is none of these three gets its title and tag but
                        // lands in no list.
                        when (charge.type) {
                            "member" -> chargeModel.memberChargeList.add(charge)
                            "temp" -> chargeModel.tempChargeList.add(charge)
                            "first" -> chargeModel.firstChargeList.add(charge)
                        }
                    }
                    // 更新是否有临时充值场地
                    Config.hasTempChargeSite = chargeModel.tempChargeList.isNotEmpty()
                }

                // 返回充值包信息
                return kotlin.Result.success(chargeModel)
            } else {
                // A failed result, including a parse failure from the conversion below, is still
                // reported as success with an empty model, so callers cannot tell it apart from
                // having no packages.
                kotlin.Result.success(ChargePackageModel())
            }
        } catch (e: Exception) {
            // Any exception that escapes above, including a rethrown NetException, ends up as a
            // failed Result.
            ALog.e("$TAG queryChargePackage: 网络异常", e.message.toString())
            kotlin.Result.failure(e)
        }
    }

}
