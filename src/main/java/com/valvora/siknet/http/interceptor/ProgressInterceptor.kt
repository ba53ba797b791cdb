/*
 * Streams a successful response body into a file and reports the running byte count to a listener.
 * It then returns the response with its body replaced by an EmptyResponseBody. Plain-text and
 * bodiless responses pass through untouched.
 */
package com.valvora.siknet.http.interceptor

import java.io.File
import java.io.IOException

import okhttp3.Interceptor
import okhttp3.Response

import okio.Buffer
import okio.buffer
import okio.sink

class ProgressInterceptor(
    private val progressListener: ProgressListener,
    private val destinationFile: File,
) : Interceptor {
    @Throws(IOException::class, CloneNotSupportedException::class)
    override fun intercept(chain: Interceptor.Chain): Response {
        val originalResponse = chain.proceed(chain.request())
        if (originalResponse.isSuccessful) {
            // Plain-text replies are not written to the file, so the caller still receives the
            // readable body.
            if (originalResponse.header("Content-Type")?.contains("text/plain") == true) {
                return originalResponse
            }
            val source = originalResponse.body?.source()
            if (source != null) {
                destinationFile.parentFile?.mkdirs()
                // If the file can't be opened, the response is closed before rethrowing so its
                // connection isn't left open.
                val sink = try {
                    destinationFile.sink().buffer()
                } catch (e: Exception) {
                    originalResponse.close()
                    throw e
                }
                val buffer = Buffer()
                // Counted per call, so each download starts from zero.
                var totalBytesRead = 0L
                // OkHttp reports -1 for an unknown length, and the listener receives that value
                // unchanged.
                val length = originalResponse.body?.contentLength() ?: 0L
                try {
                    while (true) {
                        // Reads up to 8192 bytes per pass. For example, if every read is full, a
                        // 20000-byte body reports 8192, 16384 and 20000, then a final done call.
                        val readLength = source.read(buffer, 8192L)
                        if (readLength == -1L) {
                            break
                        }
                        // 将 buffer 中的数据写入文件
                        sink.write(buffer, readLength)
                        // 更新下载的总字节数
                        totalBytesRead += readLength
                        // 回调进度监听器的 update 方法，传入当前已下载字节数和总字节数
                        progressListener.update(totalBytesRead, length, false)
                    }
                    sink.flush()
                    // Flushing first means done=true fires only after every byte is in the file.
                    progressListener.update(totalBytesRead, length, true)
                } finally {
                    // 关闭时的异常直接忽略
                    try {
                        sink.close()
                    } catch (e: Exception) {
                    }
                    try {
                        source.close()
                    } catch (e: Exception) {
                    }
                }
                // The original body is already consumed, so a replacement is attached.
                return originalResponse.newBuilder()
                    .body(
                        EmptyResponseBody(
                            originalResponse.body?.contentType(),
                            0
                        )
                    )
                    .build()
            }
        }
        return originalResponse
    }
}
