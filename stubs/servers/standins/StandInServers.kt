/*
 * Stand-in servers for running the kiosk on this machine: the vendor cloud ("cwdr"), the real-name audit
 * services (ChenShuo :19201, TianBo :19601) with their billing relay, the HuoYan and RenZiXing cloud APIs (:443), the JF billing TCP server (:11018),
 * the passport-reader service (:7770), the face SDK's company service (:8030) and an MQTT broker (Moquette). Not part of the app; compiled with the
 * tests. They answer from in-memory state built from what the kiosk sent, on top of the made-up café in
 * stubs/servers/bar-data.json. Keys come from the native stand-ins' settings (stubs/native/keys.properties).
 *
 * Start: `mvn -q -o exec:java@stand-ins` (after a build), or in-process: StandInServers().start() / stop().
 */
package standins

import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import com.sun.net.httpserver.HttpsConfigurator
import com.sun.net.httpserver.HttpsServer
import java.io.File
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.security.KeyStore
import java.security.MessageDigest
import java.util.Base64
import java.util.Properties
import java.util.concurrent.Executors
import javax.crypto.Cipher
import javax.crypto.spec.IvParameterSpec
import javax.crypto.spec.SecretKeySpec
import javax.net.ssl.KeyManagerFactory
import javax.net.ssl.SSLContext

class StandInServers(
    /** Address every server binds to; the kiosk reaches it through its settings (see README). */
    val host: String = "127.0.0.1",
    val cloudTlsPort: Int = 9000,
    val cloudPlainPort: Int = 9003,
    val adImagePort: Int = 8080,
    val chenShuoPort: Int = 19201,
    val tianBoPort: Int = 19601,
    val jfPort: Int = 11018,
    val passportPort: Int = 7770,
    val mqttPort: Int = 1883,
    /** HuoYan and RenZiXing cloud APIs: host names fixed in the code, on the HTTPS default port */
    val cloudApiPort: Int = 443,
    /** the face SDK's company service (InitFaceManager's host) */
    val faceServicePort: Int = 8030,
    val dataFile: File = File(System.getProperty("standins.data") ?: "stubs/servers/bar-data.json"),
    val keysFile: File = File(
        System.getProperty("selfopencard.keys.file") ?: System.getenv("SELFOPENCARD_KEYS_FILE") ?: "stubs/native/keys.properties"
    ),
    val tlsKeyStore: File = File(System.getProperty("standins.tls") ?: "stubs/servers/stand-in-tls.p12"),
) {
    internal val data: JsonObject = dataFile.reader(Charsets.UTF_8).use { JsonParser.parseReader(it).asJsonObject }
    internal val keys = Properties().apply { keysFile.reader(Charsets.UTF_8).use { load(it) } }

    val mqtt = MqttStandIn(host, mqttPort)
    val billing = BillingStandIn(data.getAsJsonObject("billing"))
    val cloud = CloudStandIn(this)
    val audit = AuditStandIn(this)
    val jf = JfStandIn(this)
    val passport = PassportStandIn(data.getAsJsonObject("passport"))
    val huoYan = HuoYanStandIn(this)
    val renZiXing = RenZiXingStandIn(this)
    val faceService = FaceServiceStandIn()
    val bar = BarStandIn(this)

    private val http = mutableListOf<HttpServer>()

    fun start(): StandInServers {
        mqtt.start()
        val tls = sslContext()
        http += HttpsServer.create(InetSocketAddress(host, cloudTlsPort), 0).apply { httpsConfigurator = HttpsConfigurator(tls) }
            .route("/", cloud::handle)
        http += HttpServer.create(InetSocketAddress(host, cloudPlainPort), 0).route("/", cloud::handle)
        http += HttpServer.create(InetSocketAddress(host, adImagePort), 0).route("/", cloud::adImage)
        http += HttpServer.create(InetSocketAddress(host, chenShuoPort), 0).route("/") { audit.handle(AuditStandIn.Vendor.CHEN_SHUO, it) }
        http += HttpServer.create(InetSocketAddress(host, tianBoPort), 0).route("/") { audit.handle(AuditStandIn.Vendor.TIAN_BO, it) }
        http += HttpServer.create(InetSocketAddress(host, passportPort), 0).route("/", passport::handle)
        http += HttpsServer.create(InetSocketAddress(host, cloudApiPort), 0).apply { httpsConfigurator = HttpsConfigurator(tls) }
            .route("/") { if (it.headers["host"].orEmpty().contains("i3210.com")) huoYan.handle(it) else renZiXing.handle(it) }
        http += HttpsServer.create(InetSocketAddress(host, faceServicePort), 0).apply { httpsConfigurator = HttpsConfigurator(tls) }
            .route("/", faceService::handle)
        http.forEach { it.start() }
        jf.start(host, jfPort)
        return this
    }

    fun stop() {
        http.forEach { it.stop(0) }
        http.clear()
        jf.stop()
        mqtt.stop()
    }

    private fun sslContext(): SSLContext {
        val password = "stand-in".toCharArray()
        val store = KeyStore.getInstance("PKCS12").apply { tlsKeyStore.inputStream().use { load(it, password) } }
        val kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm()).apply { init(store, password) }
        return SSLContext.getInstance("TLS").apply { init(kmf.keyManagers, null, null) }
    }

    private fun HttpServer.route(path: String, handler: (Req) -> Reply): HttpServer {
        executor = Executors.newCachedThreadPool()
        createContext(path) { exchange ->
            val reply = try {
                handler(Req(exchange))
            } catch (e: Exception) {
                log("${exchange.requestURI}: ${e.javaClass.simpleName} ${e.message}")
                Reply(500, gson.toJson(mapOf("error" to e.message)))
            }
            exchange.responseHeaders.add("Content-Type", reply.type)
            val bytes = reply.body
            exchange.sendResponseHeaders(reply.status, if (bytes.isEmpty()) -1 else bytes.size.toLong())
            if (bytes.isNotEmpty()) exchange.responseBody.use { it.write(bytes) }
            exchange.close()
        }
        return this
    }

    companion object {
        @JvmStatic
        fun main(args: Array<String>) {
            val servers = StandInServers().start()
            Runtime.getRuntime().addShutdownHook(Thread { servers.stop() })
            println(
                "stand-ins up on ${servers.host}: cloud https :${servers.cloudTlsPort} (http :${servers.cloudPlainPort}), " +
                    "ad images :${servers.adImagePort}, ChenShuo :${servers.chenShuoPort}, TianBo :${servers.tianBoPort}, " +
                    "JF :${servers.jfPort}, passport :${servers.passportPort}, MQTT :${servers.mqttPort}, HuoYan/RenZiXing https :${servers.cloudApiPort}, face service https :${servers.faceServicePort}. Ctrl-C stops."
            )
            Thread.currentThread().join()
        }
    }
}

internal val gson: Gson = GsonBuilder().disableHtmlEscaping().serializeNulls().create()

internal fun log(message: String) = println("[stand-in] $message")

/** One HTTP request, read once: path, query and form fields (query first, then a url-encoded body), headers, body. */
internal class Req(exchange: HttpExchange) {
    val method: String = exchange.requestMethod
    val path: String = exchange.requestURI.path
    val headers: Map<String, String> = exchange.requestHeaders.entries.associate { it.key.lowercase() to it.value.first() }
    val body: String = exchange.requestBody.use { String(it.readBytes(), Charsets.UTF_8) }
    val params: Map<String, String> = buildMap {
        putAll(parseForm(exchange.requestURI.rawQuery))
        if (headers["content-type"].orEmpty().contains("x-www-form-urlencoded")) putAll(parseForm(body))
    }

    fun json(): JsonObject = if (body.isBlank()) JsonObject() else JsonParser.parseString(body).asJsonObject

    private fun parseForm(raw: String?): Map<String, String> =
        raw.orEmpty().split('&').filter { it.isNotEmpty() }.associate {
            val (k, v) = (it.split('=', limit = 2) + "").take(2)
            URLDecoder.decode(k, "UTF-8") to URLDecoder.decode(v, "UTF-8")
        }
}

internal class Reply(val status: Int, val body: ByteArray, val type: String = "application/json; charset=utf-8") {
    constructor(status: Int, text: String) : this(status, text.toByteArray(Charsets.UTF_8))
}

internal fun jsonReply(value: Any?) = Reply(200, gson.toJson(value))

/** DES/CBC/PKCS5 with the key as IV, Base64 text: the envelope the audit services and the billing relay use. */
internal class Des(key: String) {
    private val spec = SecretKeySpec(key.toByteArray(), "DES")
    private val ivSpec = IvParameterSpec(key.toByteArray())

    fun encrypt(text: String): String = Base64.getEncoder().encodeToString(cipher(Cipher.ENCRYPT_MODE).doFinal(text.toByteArray(Charsets.UTF_8)))

    fun decrypt(base64: String): String = String(cipher(Cipher.DECRYPT_MODE).doFinal(Base64.getMimeDecoder().decode(base64)), Charsets.UTF_8)

    /** The decrypted text, or the text itself when it is not an envelope (plain JSON). */
    fun decryptOrPlain(text: String): String = runCatching { decrypt(text) }.getOrDefault(text)

    private fun cipher(mode: Int) = Cipher.getInstance("DES/CBC/PKCS5Padding").apply { init(mode, spec, ivSpec) }
}

/** A QR code of [text] as a PNG picture (zxing), as the pages draw it. */
internal fun qrPng(text: String): ByteArray {
    val matrix = com.google.zxing.qrcode.QRCodeWriter().encode(text, com.google.zxing.BarcodeFormat.QR_CODE, 300, 300)
    val image = java.awt.image.BufferedImage(matrix.width, matrix.height, java.awt.image.BufferedImage.TYPE_INT_RGB)
    for (x in 0 until matrix.width) for (y in 0 until matrix.height) image.setRGB(x, y, if (matrix[x, y]) 0 else 0xFFFFFF)
    return java.io.ByteArrayOutputStream().also { javax.imageio.ImageIO.write(image, "png", it) }.toByteArray()
}

internal fun md5Hex(text: String): String =
    MessageDigest.getInstance("MD5").digest(text.toByteArray(Charsets.UTF_8)).joinToString("") { "%02x".format(it) }

internal fun JsonObject.str(name: String, default: String = ""): String =
    get(name)?.takeUnless { it.isJsonNull }?.asString ?: default

internal fun JsonObject.dbl(name: String): Double = get(name)?.takeUnless { it.isJsonNull }?.asDouble ?: 0.0

internal fun JsonElement.deepCopyObject(): JsonObject = asJsonObject.deepCopy()
