package com.miterix.data.cwdr

import com.google.gson.reflect.TypeToken
import com.valvora.alogx.ALog
import com.valvora.siknet.http.httpGet
import com.miterix.domain.cwdr.CwdrRepository
import com.miterix.domain.cwdr.CwdrServerUrls
import com.miterix.domain.cwdr.error.CwdrError
import com.miterix.domain.cwdr.model.rsp.CwdrBaseRsp
import com.miterix.domain.cwdr.model.rsp.CwdrSeatMapDataBody
import java.lang.reflect.Type

class CwdrRepositoryImpl : CwdrRepository {

    override suspend fun getSeatMapData(): Result<List<CwdrSeatMapDataBody>> {
        return try {
            updateToken()
            val rsp = CwdrServerUrls.getSeatMapInfo.httpGet<CwdrBaseRsp>()
            // Re-serialize the generic body through cwdrGson to get the typed seat map list
            @Suppress("UNCHECKED_CAST")
            toBaseResult(rsp, "getSeatMapData") { updateToken() }.mapCatching { any ->
                if (any != null) {
                    try {
                        // The anonymous TypeToken subclass keeps the List element type at runtime,
                        // so Gson builds CwdrSeatMapDataBody items instead of generic maps.
                        val type: Type = object : TypeToken<List<CwdrSeatMapDataBody>>() {}.type
                        val json = cwdrGson.toJson(any)
                        cwdrGson.fromJson<List<CwdrSeatMapDataBody>>(json, type)
                    } catch (e: Exception) {
                        ALog.e("CWDR getSeatMapData: 数据解析失败", e.message.toString())
                        // mapCatching turns this throw into a failed Result, so callers get parse
                        // errors as ServerError code -2.
                        throw CwdrError.ServerError(-2, "CWDR getSeatMapData: 数据解析失败: " + e.message)
                    }
                } else {
                    null
                }
            } as Result<List<CwdrSeatMapDataBody>>
        } catch (e: Exception) {
            ALog.e("CWDR getSeatMapData: 网络异常", e.message.toString())
            // Token refresh and request errors come back as a failed Result instead of being
            // thrown.
            Result.failure(e)
        }
    }

}
