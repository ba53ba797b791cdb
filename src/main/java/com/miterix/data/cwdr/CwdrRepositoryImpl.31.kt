package com.miterix.data.cwdr

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.valvora.alogx.ALog
import com.miterix.domain.common.config.Config
import com.miterix.domain.cwdr.CwdrRepository
import com.miterix.domain.cwdr.error.CwdrError
import com.miterix.domain.cwdr.model.rsp.CwdrBaseRsp
import com.miterix.domain.entity.PushModel
import org.greenrobot.eventbus.EventBus

class CwdrRepositoryImpl : CwdrRepository {

    // ─── errcode 映射层 ──────────────────────────────────────────────────────

    /**
     * 核心适配函数（内部）：将原始 CwdrBaseRsp<Any> 转为 Result<Any>
     *   - success: errcode==0，data 为业务数据（或 null）
     *   - failure: errcode!=0，或 rsp 为 null
     *
     * errcode 处理策略：
     *   0             → success
     *   -1（或缺失）  → 业务失败
     *   1009          → 设备过期，发 "expired" eventBus
     *   1003 / 1004   → token 失效，清 tokenGetTime 触发 updateToken() 后返回 failure
     *   1005          → 设备未配置，发 "unbind" eventBus
     *   其他非零      → ServerError(errcode, errMsg)
     */
    private suspend fun toBaseResult(
        rsp: CwdrBaseRsp<Any>?,
        apiName: String,
        function: suspend () -> Unit
    ): Result<Any?> {
        if (rsp == null) {
            ALog.e(message = "CWDR $apiName: 响应为空 rsp == null")
            return Result.failure(IllegalStateException("CWDR $apiName: response is null"))
        }
        // A missing errcode becomes -1, so it falls into the business-failure branch rather than
        // success.
        val errcode = rsp.errcode ?: -1

        val errMsg = rsp.errmsg ?: "未知错误"
        when (errcode) {
            0 -> {
                ALog.d(message = "CWDR $apiName: 请求成功")
                return Result.success(rsp.data)
            }

            -1 -> {
                ALog.e(message = "CWDR $apiName: 业务失败: $errMsg (code=$errcode)")
                return Result.failure(CwdrError.ServerError(errcode, errMsg))
            }

            1009 -> {
                ALog.e(message = "CWDR $apiName: 设备已过期: $errMsg")
                EventBus.getDefault().post(PushModel<Any>().apply {
                    type = "expired"
                })
                return Result.failure(CwdrError.ServerError(errcode, errMsg))
            }

            1003, 1004 -> {
                ALog.w(message = "CWDR $apiName: token 失效 (code=$errcode, msg=$errMsg)，触发 updateToken()")
                try {
                    // Zeroing tokenGetTime makes the callback's token update refresh instead of
                    // reusing the cached token. A refresh error is only logged, and the call still
                    // fails, so the caller must retry.
                    Config.tokenGetTime = 0L  // 将 token 获取时间置 0，强制刷新
                    function.invoke()
                } catch (e: Throwable) {
                    ALog.e(
                        message = "CWDR $apiName: 刷新 token 失败",
                        msg = e.message.toString()
                    )
                }
                return Result.failure(CwdrError.ServerError(errcode, errMsg))
            }

            1005 -> {
                ALog.w(message = "CWDR $apiName: 未配置: $errMsg")
                EventBus.getDefault().post(PushModel<Any>().apply {
                    type = "unbind"
                })
                return Result.failure(CwdrError.ServerError(errcode, errMsg))
            }

            else -> {
                ALog.e(message = "CWDR $apiName: 请求失败, errcode=$errcode, msg=$errMsg")
                return Result.failure(CwdrError.ServerError(errcode, errMsg))
            }
        }
    }

    /**
     * Must stay public because the public inline convertByJson references it.
     */
    val cwdrGson = Gson()

    /**
     * 泛型版 errcode 映射层：在 [toBaseResult] 基础上将 data（Any）
     * 经 Gson 反序列化为 [T]；解析失败时返回 ServerError(-2)。
     */
    private suspend inline fun <reified T> toCwdrResultTyped(
        rsp: CwdrBaseRsp<Any>?,
        apiName: String,
        noinline function: suspend () -> Unit
    ): Result<T?> {
        val baseResult = toBaseResult(rsp, apiName,function)
        // A failed Result always carries an exception, so the non-null assertion holds.
        if (!baseResult.isSuccess) return Result.failure(baseResult.exceptionOrNull()!!)
        return runCatching {
            val rawData = baseResult.getOrNull()
            // Null data stays Result.success(null), not a failure.
            rawData?.let {
                try {
                    it.convertByJson<T>()
                } catch (e: Exception) {
                    ALog.e(
                        message = "CWDR $apiName: 数据解析失败",
                        msg = e.message.toString()
                    )
                    // -2 separates parse failures from server errcodes; runCatching turns this
                    // throw into a failed Result.
                    throw CwdrError.ServerError(-2, "CWDR $apiName: 数据解析失败: ${e.message}")
                }
            }
        }
    }
    /**
     * Re-serializing and parsing with TypeToken of reified T keeps generic arguments such as
     * List<Foo>, rebuilding data typed Any into T.
     */
    inline fun <reified T> Any.convertByJson(): T {
        val type = object : TypeToken<T>() {}.type
        val json = cwdrGson.toJson(this)
        return cwdrGson.fromJson(json, type)
    }
}
