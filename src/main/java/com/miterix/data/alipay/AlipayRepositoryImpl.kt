/*
 * Fetches a user's avatar or user info by posting a request object as form fields and turning the
 * JSON reply into a Result. Each public query sends its request through postForm to a URL from
 * AlipayServerUrls, then passes the reply to parseBody, which turns the reply code into success or
 * AlipayError.ServerError. Any exception that escapes postForm becomes AlipayError.Network.
 * postForm blocks on execute(). It sends HTTP errors, non-JSON bodies and other exceptions to
 * HttpUtils.globalNetExceptionHandler, and substitutes emptyBody when the handler returns true.
 */
package com.miterix.data.alipay

import android.util.Log
import com.google.gson.reflect.TypeToken
import com.valvora.alogx.ALog
import com.valvora.sikcore.extension.globalGson
import com.valvora.sikcore.extension.toJson
import com.valvora.siknet.http.HttpUtils
import com.valvora.siknet.http.NetException
import com.valvora.siknet.http.buildHttpErrorMessage
import com.valvora.siknet.http.toMap
import com.miterix.domain.alipay.AlipayRepository
import com.miterix.domain.alipay.error.AlipayError
import com.miterix.domain.alipay.model.req.UserAvatarReq
import com.miterix.domain.alipay.model.req.UserInfoReq
import com.miterix.domain.alipay.model.rsp.AlipayBaseRsp
import com.miterix.domain.alipay.model.rsp.UserAvatarRsp
import com.miterix.domain.alipay.model.rsp.UserInfoRsp
import okhttp3.FormBody
import okhttp3.Request
import javax.inject.Inject

class AlipayRepositoryImpl @Inject constructor() : AlipayRepository {

    /**
     * A NetException declined by the global handler is also caught here and reported as a Network
     * failure.
     */
    override suspend fun queryUserAvatar(userAvatarReq: UserAvatarReq?): Result<UserAvatarRsp> {
        return try {
            val response = postForm<UserAvatarRsp?>(
                url = AlipayServerUrls.getUserAvatar,
                params = userAvatarReq,
            )

            // If postForm returns null, for example when the body is the JSON literal null,
            // parseBody reports an IllegalStateException failure.
            parseBody(response)
        } catch (e: Exception) {
            ALog.e("ALIPAY queryUserAvatar: 网络异常", e.message.toString())
            Result.failure(AlipayError.Network(e))
        }
    }

    /**
     * Follows the same flow as queryUserAvatar but posts to the getUserInfoByAuthCode URL.
     */
    override suspend fun queryUserInfo(userInfoReq: UserInfoReq?): Result<UserInfoRsp> {
        return try {
            val response = postForm<UserInfoRsp?>(
                url = AlipayServerUrls.getUserInfoByAuthCode,
                params = userInfoReq,
            )

            parseBody(response)
        } catch (e: Exception) {
            ALog.e("ALIPAY queryUserAvatar: 网络异常", e.message.toString())
            Result.failure(AlipayError.Network(e))
        }
    }

    /**
     * 以表单方式同步 POST，并把响应解析为 [T]；
     * 出错时交给全局异常处理器，处理器接管后返回空对象
     */
    private inline fun <reified T> postForm(url: String, params: Any?): T {
        if (HttpUtils.isLoggerInRequest) {
            Log.i("HttpExtension", url)
            Log.i("HttpExtension", params.toJson())
        }
        // A null params sends an empty form. A Map is added entry by entry through toString(), so
        // a null value is sent as the text "null". Any other object is converted with toMap()
        // first.
        val builder = FormBody.Builder()
        if (params != null) {
            if (params is Map<*, *>) {
                for ((key, value) in params) {
                    builder.add(key.toString(), value.toString())
                }
            } else {
                for ((key, value) in params.toMap()) {
                    builder.add(key, value)
                }
            }
        }
        val request = Request.Builder().url(url).post(builder.build()).build()
        return try {
            // use closes the response once the body has been read. A missing body is treated as an
            // empty string.
            HttpUtils.apiClient.newCall(request).execute().use { response ->
                val body = response.body?.string() ?: ""
                if (!response.isSuccessful) {
                    val error = NetException(request, buildHttpErrorMessage(response.code, body), null)
                    // When the handler returns false, the error is thrown, and the catch below
                    // rethrows it unchanged.
                    if (!HttpUtils.globalNetExceptionHandler(request, error)) {
                        throw error
                    }
                    emptyBody<T>()
                } else if (body.isBlank()) {
                    emptyBody<T>()
                } else {
                    val contentType = response.header("Content-Type") ?: ""
                    // The body counts as JSON if Content-Type mentions json or the trimmed body
                    // starts with { or [. For example, text/plain carrying {"code":200} is still
                    // parsed.
                    if (!contentType.contains("json", ignoreCase = true)
                        && !body.trimStart().startsWith("{")
                        && !body.trimStart().startsWith("[")
                    ) {
                        val error = NetException(
                            request,
                            "Non-JSON response. Content-Type=$contentType, body=$body",
                            null
                        )
                        if (!HttpUtils.globalNetExceptionHandler(request, error)) {
                            throw error
                        }
                        emptyBody<T>()
                    } else {
                        // The reified TypeToken keeps the full type of T. A Gson parse error falls
                        // into the catch below.
                        globalGson.fromJson(body, object : TypeToken<T>() {}.type)
                    }
                }
            }
        } catch (e: Exception) {
            // A NetException thrown above has already been declined by the handler and is passed
            // on as is. Any other exception is wrapped with the request.
            if (e is NetException) throw e
            // Exceptions such as an IOException from execute() are wrapped here, with the original
            // kept as the cause.
            val netException = NetException(request, e.message, e)
            if (!HttpUtils.globalNetExceptionHandler(request, netException)) {
                throw netException
            }
            emptyBody<T>()
        }
    }

    /**
     * 先按对象解析 "{}"，失败再按数组解析 "[]"
     */
    private inline fun <reified T> emptyBody(): T {
        return try {
            globalGson.fromJson("{}", object : TypeToken<T>() {}.type)
        } catch (e: Exception) {
            // Reached when T cannot be built from an object literal, such as a list type.
            globalGson.fromJson("[]", object : TypeToken<T>() {}.type)
        }
    }


    /**
     * Only code 200 counts as success. Any other code, such as 401, becomes ServerError(401, msg).
     */
    private fun <T : AlipayBaseRsp> parseBody(rsp: T?): Result<T> {
        if (rsp == null) {
            ALog.e("ALIPAY queryUserAvatar: 响应为空 rsp == null")
            return Result.failure(IllegalStateException("ALIPAY queryUserAvatar: response is null"))
        }
        val code = rsp.code
        val msg = rsp.msg

        if (code == 200) {
            ALog.d("ALIPAY queryUserAvatar: 请求成功")
            return Result.success(rsp)
        } else {
            ALog.e("ALIPAY queryUserAvatar: 请求失败, code=$code, msg=$msg")
            return Result.failure(AlipayError.ServerError(code, msg))
        }
    }
}
