package com.valvora.siknet.http

import android.os.Environment
import android.util.Log
import com.google.gson.reflect.TypeToken
import com.valvora.sikcore.SIKCore
import com.valvora.sikcore.extension.globalGson
import com.valvora.sikcore.extension.toJson
import com.valvora.siknet.http.interceptor.EmptyResponseBody
import com.valvora.siknet.http.interceptor.ProgressInterceptor
import com.valvora.siknet.http.interceptor.ProgressListener

import java.io.File
import java.lang.reflect.Type
import java.security.MessageDigest

import okhttp3.FormBody
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody

@PublishedApi
internal const val HTTP_LOG_TAG = "HttpExtension"

/**
 * GET 请求，params 编码进查询串，响应按 [T] 解析。
 */
@JvmName("httpGetOf")
inline fun <reified T> String.httpGet(params: Map<String, Any?> = emptyMap()): T =
    httpGet(this, params)

inline fun <reified T> httpGet(url: String, params: Map<String, Any?> = emptyMap()): T {
    if (HttpUtils.isLoggerInRequest) {
        Log.i(HTTP_LOG_TAG, url)
        Log.i(HTTP_LOG_TAG, params.toJson())
    }
    val fullUrl = if (params.isEmpty()) url else url + (if (url.contains("?")) "&" else "?") + encodeQuery(params)
    return executeAs(Request.Builder().url(fullUrl).get().build(), object : TypeToken<T>() {}.type)
}

/**
 * 表单 POST：Map 逐项 toString，其余对象经 [toMap] 展开。
 */
inline fun <reified T> String.httpPostForm(body: Any?): T {
    if (HttpUtils.isLoggerInRequest) {
        Log.i(HTTP_LOG_TAG, this)
        Log.i(HTTP_LOG_TAG, body.toJson())
    }
    val form = FormBody.Builder()
    if (body is Map<*, *>) {
        for ((key, value) in body) form.add(key.toString(), value.toString())
    } else {
        for ((key, value) in body.toMap()) form.add(key, value)
    }
    return executeAs(Request.Builder().url(this).post(form.build()).build(), object : TypeToken<T>() {}.type)
}

/**
 * JSON POST，body 经 globalGson 转为 JSON。
 */
inline fun <reified T> String.httpPostJson(body: Any?): T {
    val json = globalGson.toJson(body)
    if (HttpUtils.isLoggerInRequest) {
        Log.i(HTTP_LOG_TAG, this)
        Log.i(HTTP_LOG_TAG, json)
    }
    val request = Request.Builder()
        .url(this)
        .post(json.toRequestBody("application/json; charset=utf-8".toMediaType()))
        .build()
    return executeAs(request, object : TypeToken<T>() {}.type)
}

/**
 * 同步执行（阻塞调用线程）并解析为 [type]。错误状态、非 JSON 响应与传输失败包成 [NetException]
 * 交给 [HttpUtils.globalNetExceptionHandler]：接管时返回 "{}"（不行再 "[]"）解析出的空对象，否则抛出。
 * 成功但空的响应体同样返回空对象。
 */
@PublishedApi
internal fun <T> executeAs(request: Request, type: Type): T {
    fun empty(): T = try {
        globalGson.fromJson<T>("{}", type)
    } catch (e: Exception) {
        globalGson.fromJson<T>("[]", type)
    }

    fun handled(e: NetException): T = if (HttpUtils.globalNetExceptionHandler(request, e)) empty() else throw e

    return try {
        HttpUtils.apiClient.newCall(request).execute().use { response ->
            val body = response.body?.string().orEmpty()
            when {
                !response.isSuccessful ->
                    handled(NetException(request, buildHttpErrorMessage(response.code, body), null))

                body.isBlank() -> empty()

                else -> {
                    val contentType = response.header("Content-Type").orEmpty()
                    val maybeJson = contentType.contains("json", true) ||
                        body.trimStart().startsWith("{") || body.trimStart().startsWith("[")
                    if (maybeJson) {
                        globalGson.fromJson<T>(body, type)
                    } else {
                        handled(NetException(request, "Non-JSON response. Content-Type=$contentType, body=$body", null))
                    }
                }
            }
        }
    } catch (e: NetException) {
        throw e
    } catch (e: Exception) {
        handled(NetException(request, e.message, e))
    }
}

/**
 * 下载到 [file]，每读一块回调一次进度，结束时 done 为 true。HTTP 成功返回 true；失败或异常返回 false。
 */
fun String.httpDownloadFile(
    file: File,
    progressListener: ((Long, Long, Boolean) -> Unit)? = null,
): Boolean {
    val listener = object : ProgressListener {
        override fun update(bytesRead: Long, contentLength: Long, done: Boolean) {
            progressListener?.invoke(bytesRead, contentLength, done)
        }
    }
    val client = HttpUtils.apiClient.newBuilder()
        .addInterceptor(ProgressInterceptor(listener, file))
        .build()
    return try {
        client.newCall(Request.Builder().url(this).get().build()).execute().use { response ->
            if (!response.isSuccessful) {
                Log.w(HTTP_LOG_TAG, "下载失败: ${buildHttpErrorMessage(response.code, response.body?.string())}")
                return false
            }
            val body = response.body
            // 纯文本响应未经进度拦截器写盘，在这里写入
            if (body != null && body !is EmptyResponseBody) {
                val bytes = body.bytes()
                file.parentFile?.mkdirs()
                file.writeBytes(bytes)
                listener.update(bytes.size.toLong(), bytes.size.toLong(), true)
            }
            true
        }
    } catch (e: Exception) {
        Log.w(HTTP_LOG_TAG, "下载异常: ${e.message}")
        false
    }
}

/**
 * 下载到应用下载目录，文件名为 url 的 MD5 加原扩展名；失败返回 null。
 */
fun String.httpDownloadFile(): File? {
    val app = SIKCore.application
    val dir = app.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS) ?: File(app.filesDir, "download")
    val name = MessageDigest.getInstance("MD5").digest(toByteArray()).joinToString("", transform = Md5HexFormatter)
    val extension = substringBefore('?').substringAfterLast('/').substringAfterLast('.', "")
    val file = File(dir, if (extension.isEmpty()) name else "$name.$extension")
    return if (httpDownloadFile(file)) file else null
}

/**
 * GET 并读出全部字节；非 2xx 或异常时返回 null。
 */
fun String.httpDownloadBytes(headers: Map<String, String> = emptyMap()): HttpBytesResult? {
    val builder = Request.Builder().url(this).get()
    for ((name, value) in headers) builder.header(name, value)
    return try {
        HttpUtils.apiClient.newCall(builder.build()).execute().use { response ->
            if (!response.isSuccessful) {
                Log.w(HTTP_LOG_TAG, buildHttpErrorMessage(response.code, response.body?.string()))
                null
            } else {
                HttpBytesResult(response.body?.bytes() ?: ByteArray(0), response.header("Content-Type"))
            }
        }
    } catch (e: Exception) {
        Log.w(HTTP_LOG_TAG, "下载异常: ${e.message}")
        null
    }
}
