package com.miterix.data.cwdr

import com.google.gson.reflect.TypeToken
import com.valvora.alogx.ALog
import com.valvora.siknet.http.httpPostForm
import com.miterix.data.cwdr.model.req.CwdrSaveConfigReq
import com.miterix.domain.cwdr.CwdrRepository
import com.miterix.domain.cwdr.CwdrServerUrls
import com.miterix.domain.cwdr.error.CwdrError
import com.miterix.domain.cwdr.model.req.SaveConfigReq
import com.miterix.domain.cwdr.model.rsp.CwdrBaseRsp
import com.miterix.domain.cwdr.model.rsp.CwdrUpdateTokenRsp
import java.lang.reflect.Type

class CwdrRepositoryImpl : CwdrRepository {

    /**
     * 保存配置
     */
    override suspend fun saveConfig(
        saveConfigReq: SaveConfigReq
    ): Result<CwdrUpdateTokenRsp?> {
        val req = CwdrSaveConfigReq(
            saveConfigReq.barCode,
            saveConfigReq.machineId,
            saveConfigReq.machinePsd,
            saveConfigReq.pubwinProduct,
            saveConfigReq.barIp
        )
        // Any Exception from the token refresh, the request or result handling is returned as
        // Result.failure instead of being thrown.
        return try {
            updateToken()
            val apiRsp = CwdrServerUrls.configUpload.httpPostForm<CwdrBaseRsp>(req)
            toBaseResult(apiRsp, "saveConfig") {
                updateToken()
            }.mapCatching {
                // Re-map the generic payload into the typed response via the CWDR Gson instance
                if (it != null) {
                    try {
                        val type: Type = object : TypeToken<CwdrUpdateTokenRsp>() {}.type
                        // Round-trips through JSON so the untyped payload is rebuilt as
                        // CwdrUpdateTokenRsp with the CWDR Gson settings.
                        val json = cwdrGson.toJson(it)
                        cwdrGson.fromJson<CwdrUpdateTokenRsp>(json, type)
                    } catch (err: Exception) {
                        ALog.e("CWDR saveConfig: 数据解析失败", err.message.toString())
                        // Inside mapCatching this throw does not escape; it becomes a failed
                        // Result carrying code -2.
                        throw CwdrError.ServerError(
                            -2, "CWDR saveConfig: 数据解析失败: ${err.message}"
                        )
                    }
                } else {
                    // A null payload stays a successful Result holding null, not a failure.
                    null
                }
            }
        } catch (e: Exception) {
            ALog.e("CWDR saveConfig: 网络异常", e.message.toString())
            Result.failure(e)
        }
    }

}
