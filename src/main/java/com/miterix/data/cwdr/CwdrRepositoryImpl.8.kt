package com.miterix.data.cwdr

import com.google.gson.reflect.TypeToken
import com.valvora.alogx.ALog
import com.valvora.sikcore.extension.deleteIfExists
import com.miterix.shared.utils.fromJson
import com.valvora.sikcore.extension.toJson
import com.valvora.siknet.http.httpDownloadFile
import com.valvora.siknet.http.httpGet
import com.tencent.mmkv.MMKV
import com.miterix.domain.cwdr.CwdrRepository
import com.miterix.domain.cwdr.CwdrServerUrls
import com.miterix.domain.cwdr.error.CwdrError
import com.miterix.domain.cwdr.model.rsp.CwdrAdRsp
import com.miterix.domain.cwdr.model.rsp.CwdrBaseRsp
import com.miterix.domain.entity.AdItemModel

class CwdrRepositoryImpl() : CwdrRepository {

    // Refreshes the token, fetches the ad list, downloads the ad files and caches the result.
    override suspend fun updateAdData(): Result<List<AdItemModel>> {
        return try {
            updateToken()

            val rsp = CwdrServerUrls.getAd.httpGet<CwdrBaseRsp>()
            val adRsp = toBaseResult(rsp, "updateAdData") {
                updateToken()
            }
            val adData = adRsp.mapCatching { value ->
                if (value == null) {
                    null
                } else {
                    try {
                        val type = object : TypeToken<CwdrAdRsp>() {}.type
                        // Round-trips the untyped payload through JSON to get a CwdrAdRsp; a parse
                        // failure is caught by mapCatching, so adData becomes null instead of
                        // failing the call.
                        cwdrGson.fromJson<CwdrAdRsp>(cwdrGson.toJson(value), type)
                    } catch (e: Exception) {
                        ALog.e("CWDR updateAdData: 数据解析失败", e.message.toString())
                        throw CwdrError.ServerError(-2, "CWDR updateAdData: 数据解析失败: ${e.message}")
                    }
                }
            }.getOrNull()
            val localAdJson =
                (MMKV.defaultMMKV().decodeString("KEY_CWDR_AD", "[]") as String).let {
                    // A cached object instead of a list is treated as an empty list
                    if (it.startsWith("{")) {
                        "[]"
                    } else it
                }
            val localAd: List<AdItemModel> = localAdJson.fromJson<List<AdItemModel>>()
            var newAd: List<AdItemModel>? = adData?.ads
            if (newAd != null) {
                // An empty server list keeps the cached ads and leaves their files on disk.
                if (newAd.isEmpty()) {
                    newAd = localAd
                } else {
                    if (localAd.isNotEmpty()) {
                        // 先删除本地文件
                        localAd.forEach {
                            it.localPath.deleteIfExists()
                        }
                    }
                    // 再下载新文件
                    newAd.forEach {
                        val adUrl = it.httpUrl.let {
                            if (!it.startsWith("http://") && !it.startsWith("https://")) {
                                // Relative paths get adhost with the upload folder removed, e.g.
                                // "/uploadFiles/openAd/files/a.mp4" becomes adhost + "a.mp4".
                                CwdrServerUrls.adhost + it.replace("/uploadFiles/openAd/files/", "")
                            } else it
                        }
                        val localFile = adUrl.httpDownloadFile()
                        if (localFile != null) {
                            // Any httpType other than "video" is stored as 1.
                            it.dataType = if (it.httpType == "video") 2 else 1
                            it.localPath = localFile.absolutePath
                        } else {
                            // The item is still cached, with the localPath and dataType it arrived
                            // with.
                            ALog.i("CWDR updateAdData: 下载失败")
                        }
                    }
                }
            }
            val newAdJson = newAd.toJson()
            MMKV.defaultMMKV().encode("KEY_CWDR_AD", newAdJson)
            MMKV.defaultMMKV().encode("KEY_CWDR_AD_REFRESH", true)
            Result.success(newAd ?: emptyList())
        } catch (e: Exception) {
            // Any exception here, including from updateToken or MMKV, is reported as a Network
            // error.
            ALog.e("CWDR updateAdData: 网络异常", e.message.toString())
            Result.failure(CwdrError.Network(e))
        }
    }

}
