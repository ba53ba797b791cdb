/*
 * Runs a local HTTP server on Netty that decodes each POST body into text and passes it, chosen by
 * request path, to FaceDetectService, then writes the returned JSON and closes the connection.
 * start builds a NettyConfig whose channelInit installs the HTTP codec, a 10 MiB aggregator and
 * the inner handler, so the handler only sees whole requests. The atomic started flag guards start
 * and stopServer, and manager holds the running NettyServerManager between the two calls. Body
 * text comes from decodeBytesSmart, which tries a byte order mark, then the declared charset, then
 * strict UTF-8, then strict GBK, and finally ISO-8859-1.
 */
package com.miterix.feature.server

import android.util.Log
import com.valvora.alogx.ALog
import com.valvora.sikcore.extension.toJson
import com.valvora.sikcore.thread.ThreadUtils
import com.valvora.siknet.tcp.netty.core.common.NettyConfig
import com.valvora.siknet.tcp.netty.core.manager.NettyServerManager
import com.miterix.domain.audit.realname.model.common.CommonResponse
import io.netty.buffer.ByteBuf
import io.netty.buffer.Unpooled
import io.netty.channel.ChannelFutureListener
import io.netty.channel.ChannelHandlerContext
import io.netty.channel.SimpleChannelInboundHandler
import io.netty.channel.socket.SocketChannel
import io.netty.handler.codec.http.DefaultFullHttpResponse
import io.netty.handler.codec.http.FullHttpRequest
import io.netty.handler.codec.http.HttpHeaderNames
import io.netty.handler.codec.http.HttpHeaderValues
import io.netty.handler.codec.http.HttpMethod
import io.netty.handler.codec.http.HttpObjectAggregator
import io.netty.handler.codec.http.HttpResponseStatus
import io.netty.handler.codec.http.HttpServerCodec
import io.netty.handler.codec.http.HttpVersion
import io.netty.handler.codec.http.QueryStringDecoder
import io.netty.util.CharsetUtil
import java.nio.ByteBuffer
import java.nio.charset.Charset
import java.nio.charset.CodingErrorAction
import java.util.concurrent.atomic.AtomicBoolean
import javax.inject.Inject
import javax.inject.Singleton

@Singleton
class LocalFaceHttpServer @Inject constructor(
    private val controller: FaceDetectService
) {

    companion object {
        private const val TAG = "LocalFaceHttpServer"
        private const val HOST = "0.0.0.0"
        private const val PORT = 32110

        // 限制最大内容长度
        private const val MAX_HTTP_CONTENT_LENGTH = 10 * 1024 * 1024
    }

    /**
     * Volatile because start writes it and stopServer reads and clears it, possibly from different
     * threads.
     */
    @Volatile
    private var manager: NettyServerManager? = null
    /**
     * Set before the manager is created, so isRunning reports this flag rather than whether the
     * port was actually bound.
     */
    private val started = AtomicBoolean(false)

    val isRunning: Boolean
        get() = started.get()

    fun start() {

        // Only the caller that flips false to true goes on; a concurrent or repeated start just
        // logs and returns.
        if (!started.compareAndSet(false, true)) {
            Log.i(TAG, "服务已启动 port=$PORT")
            return
        }

        Log.i(TAG, "开始启动Netty本地服务 host=$HOST port=$PORT")

        val config = object : NettyConfig() {

            override val host: String
                get() = HOST

            override val port: Int
                get() = PORT

            override val mode: Mode
                get() = Mode.SERVER

            // Twice the core count with a floor of two cores, e.g. 4 cores gives 8 and 1 core
            // gives 4.
            override val threadGroupSize: Int
                get() = Runtime.getRuntime()
                    .availableProcessors()
                    .coerceAtLeast(2) * 2

            override val heartbeatInterval: Long
                get() = 60

            // Order matters: the codec turns bytes into HTTP objects and encodes responses, and
            // the aggregator joins them into one FullHttpRequest. Without the aggregator the
            // handler, typed on FullHttpRequest, would receive nothing. Bodies over
            // MAX_HTTP_CONTENT_LENGTH are refused by the aggregator and never reach the handler.
            override fun channelInit(ch: SocketChannel) {

                // HTTP解码
                ch.pipeline().addLast(HttpServerCodec())

                // 聚合完整HTTP请求
                ch.pipeline().addLast(
                    HttpObjectAggregator(
                        MAX_HTTP_CONTENT_LENGTH
                    )
                )

                // 业务Handler
                ch.pipeline().addLast(
                    LocalFaceHttpHandler()
                )
            }
        }

        val newManager = NettyServerManager(config)

        newManager.start()

        // manager is only assigned after start returns.
        manager = newManager

        Log.i(TAG, "Netty本地服务启动命令已提交 host=$HOST port=$PORT")
    }

    fun stopServer() {

        // Only a running server is stopped, so a second stopServer or stop call does nothing.
        if (!started.compareAndSet(true, false)) {
            return
        }

        Log.i(TAG, "开始停止Netty本地服务")

        try {

            // 先取出引用，避免 finally 中置空后 IO 任务拿不到实例
            val current = manager

            // The stop runs on an IO thread, so stopServer returns and logs "stopped" before the
            // server has really shut down. An exception thrown inside this task is not caught by
            // the surrounding catch.
            ThreadUtils.runOnIO {
                current?.stop()
            }

        } catch (e: Exception) {
            Log.e(TAG, "停止Netty本地服务异常", e)

        } finally {
            // Cleared whether or not scheduling succeeded; the local copy keeps the instance alive
            // for the IO task.
            manager = null
        }

        Log.i(TAG, "Netty本地服务已停止")
    }

    /**
     * Same as stopServer.
     */
    fun stop() {
        stopServer()
    }

    /**
     * Inner so it can reach controller and decodeBytesSmart; channelInit creates a new one for
     * each connection. SimpleChannelInboundHandler releases the request after channelRead0
     * returns, so the body must be copied before then.
     */
    private inner class LocalFaceHttpHandler
        : SimpleChannelInboundHandler<FullHttpRequest>() {

        override fun channelRead0(
            ctx: ChannelHandlerContext,
            request: FullHttpRequest
        ) {

            val requestStart = System.currentTimeMillis()

            // Routing uses the path only, so "/face?x=1" is handled as "/face" and query
            // parameters are ignored.
            val path = QueryStringDecoder(request.uri()).path()
            val method = request.method()

            val remote = ctx.channel()
                .remoteAddress()
                ?.toString()

            val rawUri = request.uri()

            val threadName = Thread.currentThread().name

            val contentType =
                request.headers().get(HttpHeaderNames.CONTENT_TYPE)

            val contentLength =
                request.headers().get(HttpHeaderNames.CONTENT_LENGTH)

            ALog.i(
                """
                ==================== Netty HTTP请求进入 ====================
                方法=${method}
                URI=${path}
                原始URI=${rawUri}
                来源=${remote}
                线程=${threadName}
                Content-Type=${contentType}
                Content-Length=${contentLength}
                时间=${requestStart}
                ========================================================
                """.trimIndent()
            )

            try {

                val responseJson: String

                // A method other than POST or GET gets code 405 inside the JSON, but the HTTP
                // status is still 200 because writeJson below is always called with OK.
                if (method == HttpMethod.POST) {

                    responseJson =
                        handlePost(
                            request,
                            path,
                            requestStart
                        )

                } else if (method == HttpMethod.GET) {

                    responseJson =
                        handleGet(path)

                } else {

                    responseJson =
                        CommonResponse(
                            code = 405,
                            msg = "Method not allowed"
                        ).toJson()
                }

                // On every path that does not throw, errors such as 404 and 405 are reported only
                // in the CommonResponse code.
                writeJson(
                    ctx,
                    responseJson,
                    HttpResponseStatus.OK
                )

                val cost =
                    System.currentTimeMillis() - requestStart

                ALog.i(
                    """
                    ==================== Netty HTTP返回完成 ====================
                    方法=${method}
                    URI=${path}
                    总耗时=${cost}ms
                    返回长度=${responseJson.length}
                    ========================================================
                    """.trimIndent()
                )

            } catch (e: Exception) {

                ALog.e(
                    """
                    ==================== Netty HTTP请求异常 ====================
                    URI=${path}
                    异常=${e.stackTraceToString()}
                    ======================================================
                    """.trimIndent()
                )

                // Any exception from routing or decoding becomes HTTP 500, with the exception
                // message (or a fixed text when it is null) as msg.
                writeJson(
                    ctx,
                    CommonResponse(
                        code = 500,
                        msg = e.message ?: "internal error"
                    ).toJson(),
                    HttpResponseStatus.INTERNAL_SERVER_ERROR
                )
            }
        }

        // The uri argument is the decoded path, not the raw URI. The body is copied, decoded to
        // text, saved through ALog.blobString, and then routed by exact path.
        private fun handlePost(
            request: FullHttpRequest,
            uri: String,
            requestStart: Long
        ): String {

            val bodyStart = System.currentTimeMillis()

            ALog.i(
                """
                ==================== Netty开始读取Body ====================
                URI=${uri}
                时间=${bodyStart}
                =====================================================
                """.trimIndent()
            )

            val buf: ByteBuf = request.content()

            // getBytes with an explicit index copies every readable byte without moving
            // readerIndex; the copy outlives the release of the request.
            val bytes = ByteArray(buf.readableBytes())
            buf.getBytes(
                buf.readerIndex(),
                bytes
            )

            // A missing header becomes "" so parseCharset finds no charset and detection falls
            // through to strict UTF-8.
            val contentType =
                request.headers().get(HttpHeaderNames.CONTENT_TYPE)
                    ?.lowercase()
                    .orEmpty()

            val rawBody =
                decodeBytesSmart(
                    bytes,
                    contentType
                )

            val bodyEnd = System.currentTimeMillis()

            // The preview keeps the first 100 characters and adds "..." when the body is longer.
            ALog.i(
                """
                ==================== Netty Body读取完成 ====================
                URI=${uri}
                字节长度=${bytes.size}
                Body长度=${rawBody.length}
                读取耗时=${bodyEnd - bodyStart}ms
                当前时间=${bodyEnd}
                Body预览=${
                    if (rawBody.length > 100)
                        rawBody.substring(0, 100) + "..."
                    else
                        rawBody
                }
                =====================================================
                """.trimIndent()
            )

            val blobStart = System.currentTimeMillis()

            val logFile =
                ALog.blobString(
                    "请求内容",
                    rawBody
                )

            val blobEnd = System.currentTimeMillis()

            ALog.i(
                """
                ==================== Netty Blob保存完成 ====================
                URI=${uri}
                文件=${logFile}
                Blob耗时=${blobEnd - blobStart}ms
                ======================================================
                """.trimIndent()
            )

            val bizStart = System.currentTimeMillis()

            ALog.i(
                """
                ==================== Netty开始业务处理 ====================
                URI=${uri}
                时间=${bizStart}
                =====================================================
                """.trimIndent()
            )

            // Exact, case-sensitive match, so "/ping/" or "/Face" falls to the 404 branch. "/ping"
            // answers code 100 without calling the controller.
            val result = when (uri) {

                "/ping" -> CommonResponse(code = 100, msg = "pong").toJson()

                "/AssistRequest" ->
                    controller.faceDetect(rawBody)

                "/verifyResult" ->
                    controller.verifyResult(rawBody)

                "/recognize" ->
                    controller.huoyanFaceDetect(rawBody)

                "/face" ->
                    controller.paiboFaceDetect(rawBody)

                else ->
                    CommonResponse(
                        code = 404,
                        msg = "Not found"
                    ).toJson()
            }

            val bizEnd = System.currentTimeMillis()

            ALog.i(
                """
                ==================== Netty业务处理完成 ====================
                URI=${uri}
                业务耗时=${bizEnd - bizStart}ms
                总耗时=${bizEnd - requestStart}ms
                返回长度=${result.length}
                =====================================================
                """.trimIndent()
            )

            return result
        }

        private fun handleGet(
            uri: String
        ): String {

            ALog.i("Netty开始处理GET uri=$uri")

            // GET serves only "/getPlaceId"; every other GET path gets code 404 inside a 200
            // response.
            return when (uri) {

                "/getPlaceId" ->
                    controller.huoyanGetPlaceId()

                else ->
                    CommonResponse(
                        code = 404,
                        msg = "Not found"
                    ).toJson()
            }
        }

        // The body is encoded as UTF-8 and Content-Length counts bytes, not characters: a CJK
        // character is one char but three bytes. Because Connection: close is sent and the CLOSE
        // listener runs after the flush, each connection serves exactly one request.
        private fun writeJson(
            ctx: ChannelHandlerContext,
            json: String,
            status: HttpResponseStatus
        ) {

            val data = json.toByteArray(Charsets.UTF_8)

            val resp = DefaultFullHttpResponse(
                HttpVersion.HTTP_1_1,
                status,
                Unpooled.wrappedBuffer(data)
            )

            resp.headers().set(
                HttpHeaderNames.CONTENT_TYPE,
                "application/json; charset=utf-8"
            )

            resp.headers().set(
                HttpHeaderNames.CONTENT_LENGTH,
                data.size
            )

            resp.headers().set(
                HttpHeaderNames.CONNECTION,
                HttpHeaderValues.CLOSE
            )

            ctx.writeAndFlush(resp)
                .addListener(
                    ChannelFutureListener.CLOSE
                )
        }

        // Logs and closes the channel without writing a response, so the client sees only the
        // connection drop.
        @Deprecated("Deprecated in Java")
        override fun exceptionCaught(
            ctx: ChannelHandlerContext,
            cause: Throwable
        ) {

            Log.e(
                TAG,
                "Netty Channel异常 来源=${ctx.channel().remoteAddress()}",
                cause
            )

            ctx.close()
        }
    }

    /**
     * A byte order mark takes precedence over any charset in Content-Type. For example, EF BB BF
     * 7B 7D decodes as UTF-8 to "{}" with the three mark bytes dropped. An empty body returns ""
     * before any check.
     */
    private fun decodeBytesSmart(
        bytes: ByteArray,
        contentTypeLower: String
    ): String {

        if (bytes.isEmpty()) {
            return ""
        }

        if (
            bytes.size >= 3 &&
            bytes[0] == 0xEF.toByte() &&
            bytes[1] == 0xBB.toByte() &&
            bytes[2] == 0xBF.toByte()
        ) {

            return String(
                bytes,
                3,
                bytes.size - 3,
                Charsets.UTF_8
            )
        }

        // FF FE marks UTF-16LE and FE FF marks UTF-16BE; the mark bytes are skipped in each case.
        if (
            bytes.size >= 2 &&
            bytes[0] == 0xFF.toByte() &&
            bytes[1] == 0xFE.toByte()
        ) {

            return String(
                bytes,
                2,
                bytes.size - 2,
                Charsets.UTF_16LE
            )
        }

        if (
            bytes.size >= 2 &&
            bytes[0] == 0xFE.toByte() &&
            bytes[1] == 0xFF.toByte()
        ) {

            return String(
                bytes,
                2,
                bytes.size - 2,
                Charsets.UTF_16BE
            )
        }

        // A declared charset is decoded leniently, so malformed bytes are replaced rather than
        // detected. An unknown or illegal name makes Charset.forName throw, and runCatching then
        // decodes the body as UTF-8.
        val charset =
            parseCharset(contentTypeLower)

        if (!charset.isNullOrBlank()) {

            return runCatching {

                String(
                    bytes,
                    Charset.forName(charset)
                )
            }.getOrElse {

                String(
                    bytes,
                    Charsets.UTF_8
                )
            }
        }

        // Undeclared bodies are tried as strict UTF-8, then strict GBK. ISO-8859-1 maps every byte
        // to one character, so the last step cannot fail.
        decodeStrictOrNull(
            bytes,
            Charsets.UTF_8
        )?.let {
            return it
        }

        val gbk = Charset.forName("GBK")

        decodeStrictOrNull(
            bytes,
            gbk
        )?.let {
            return it
        }

        return String(
            bytes,
            CharsetUtil.ISO_8859_1
        )
    }

    /**
     * REPORT makes the decoder throw on malformed or unmappable input instead of substituting a
     * replacement character; any such failure yields null so the caller tries the next charset.
     */
    private fun decodeStrictOrNull(
        bytes: ByteArray,
        charset: Charset
    ): String? {

        return try {

            charset.newDecoder()
                .onMalformedInput(
                    CodingErrorAction.REPORT
                )
                .onUnmappableCharacter(
                    CodingErrorAction.REPORT
                )
                .decode(
                    ByteBuffer.wrap(bytes)
                )
                .toString()

        } catch (_: Exception) {
            null
        }
    }

    /**
     * Takes the text after "charset=", whose eight characters are skipped, up to the first ';',
     * space or tab. "text/plain; charset=gbk; x=1" gives "gbk". A quoted value such as
     * charset="utf-8" keeps its quotes, is rejected by Charset.forName, and is then decoded as
     * UTF-8.
     */
    private fun parseCharset(
        contentTypeLower: String
    ): String? {

        val idx =
            contentTypeLower.indexOf("charset=")

        if (idx < 0) {
            return null
        }

        val tail =
            contentTypeLower.substring(idx + 8)

        return tail
            .trim()
            .split(
                ';',
                ' ',
                '\t'
            )
            .firstOrNull()
            ?.trim()
            ?.takeIf {
                // An empty value such as "charset=;" yields null, the same as no charset at all.
                it.isNotEmpty()
            }
    }
}
