package com.miterix.data.cwdr

import com.google.gson.reflect.TypeToken
import com.valvora.alogx.ALog
import com.valvora.siknet.http.httpGet
import com.miterix.domain.common.config.Config
import com.miterix.domain.cwdr.CwdrRepository
import com.miterix.domain.cwdr.CwdrServerUrls
import com.miterix.domain.cwdr.error.CwdrError
import com.miterix.domain.cwdr.model.rsp.CwdrBarPointRsp
import com.miterix.domain.cwdr.model.rsp.CwdrBaseRsp

class CwdrRepositoryImpl : CwdrRepository {

    override suspend fun getBarPoint(): Result<String> {
        try {
            updateToken()
            val name = "getBarPoint"
            val baseRsp = CwdrServerUrls.getDs.httpGet<CwdrBaseRsp>()
            val rsp = toBaseResult(baseRsp, name) { updateToken() }
                .mapCatching { data ->
                    // Re-map the generic payload into the bar point model via a JSON round trip
                    data?.let {
                        try {
                            val type = object : TypeToken<CwdrBarPointRsp>() {}.type
                            cwdrGson.fromJson<CwdrBarPointRsp>(cwdrGson.toJson(it), type)
                        } catch (e: Exception) {
                            ALog.e("CWDR $name: 数据解析失败", e.message.toString())
                            throw CwdrError.ServerError(-2, "CWDR $name: 数据解析失败: ${e.message}")
                        }
                    }
                }
                .getOrNull()
            // A failed result, including the parse error thrown above, is dropped by getOrNull, so
            // ds falls back to 0 and the call still succeeds with "0".
            val ds = rsp?.ds ?: 0L
            // toInt keeps only the low 32 bits, so a ds outside Int range wraps. Config.DS is also
            // overwritten when ds fell back to 0.
            Config.DS = ds.toInt()
            return Result.success(ds.toString())
        } catch (e: Exception) {
            // Exceptions thrown by updateToken, httpGet or toBaseResult are all reported as
            // Network errors.
            ALog.e("CWDR getBarPoint: 网络异常", e.message.toString())
            return Result.failure(CwdrError.Network(e))
        }
    }

}
