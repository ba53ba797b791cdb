package com.miterix.data.cwdr

import com.google.gson.reflect.TypeToken
import com.valvora.alogx.ALog
import com.valvora.siknet.http.httpGet
import com.miterix.domain.cwdr.CwdrRepository
import com.miterix.domain.cwdr.CwdrServerUrls
import com.miterix.domain.cwdr.error.CwdrError
import com.miterix.domain.cwdr.model.rsp.CwdrBaseRsp
import com.miterix.domain.cwdr.model.rsp.CwdrWriteOffCardRsp

class CwdrRepositoryImpl : CwdrRepository {

    override suspend fun writeOffCard(cardCode: String): Result<CwdrWriteOffCardRsp> {
        return try {
            updateToken()
            // The cast drops nullability, so a null payload passes through mapCatching as a
            // success holding null.
            @Suppress("UNCHECKED_CAST")
            (httpGet<CwdrBaseRsp>(
                CwdrServerUrls.writeOffCard,
                hashMapOf(
                    "code" to cardCode
                )
            ).toBaseResult("writeOffCard") {
                updateToken()
            }.mapCatching { data ->
                // Re-serialize the generic payload and read it back as the concrete response type
                data?.let {
                    try {
                        val type = object : TypeToken<CwdrWriteOffCardRsp>() {}.type
                        val json = cwdrGson.toJson(it)
                        cwdrGson.fromJson<CwdrWriteOffCardRsp>(json, type)
                    } catch (e: Exception) {
                        ALog.e("CWDR writeOffCard: 数据解析失败", e.message.toString())
                        // Thrown inside mapCatching, this becomes a failed Result with code -2
                        // instead of reaching the outer catch.
                        throw CwdrError.ServerError(-2, "CWDR writeOffCard: 数据解析失败: ${e.message}")
                    }
                }
            } as Result<CwdrWriteOffCardRsp>)
        } catch (e: Exception) {
            // Any exception from the request is returned as a failure, so this method does not
            // throw.
            ALog.e("CWDR writeOffCard: 网络异常", e.message.toString())
            Result.failure(e)
        }
    }

}
