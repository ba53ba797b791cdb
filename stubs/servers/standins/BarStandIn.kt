/*
 * Stand-in for the bar PC's billing software in the pay-only job (无卡支付): it shows the guest a QR of one of its
 * orders on the kiosk, posting msgID 0x10001003 (IsShow 1, the QR as a base64 PNG, price, time-out) to the kiosk's
 * local server (:32110 /AssistRequest), or with via=mqtt as a NoCardPayOnly push on the kiosk's MQTT topic; once
 * that order is paid (/standin/pay) it sends the close message (IsShow 0) the same way. It also plays the bar's HuoYan
 * client (网盾) that has checked a guest: it posts the guest's number, name, nation and photos (a plain picture) to the
 * kiosk's `:32110/verifyResult`.
 */
package standins

import java.awt.image.BufferedImage
import java.io.ByteArrayOutputStream
import java.net.HttpURLConnection
import java.net.URL
import java.util.Base64
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicInteger
import javax.imageio.ImageIO

class BarStandIn internal constructor(private val servers: StandInServers, private val kiosk: String = "http://127.0.0.1:32110") {
    /** The bar's unpaid pay-only orders: order id -> how the QR was sent ("http" or "mqtt"). */
    val open = ConcurrentHashMap<String, String>()
    private val orderSeq = AtomicInteger(7000)

    /** Shows the guest a QR for a new order of [price]; returns the order id. */
    fun show(price: Double, timeOut: Int, via: String): String {
        val id = "BQ${orderSeq.incrementAndGet()}"
        open[id] = via
        send(via, mapOf("IsShow" to 1, "QRCode" to Base64.getEncoder().encodeToString(qrPng("https://api.service.example/pay/$id")), "Price" to price, "TimeOut" to timeOut))
        return id
    }

    /** The guest paid [id]: the bar closes its QR. False when [id] is no open order of the bar. */
    fun pay(id: String): Boolean {
        val via = open.remove(id) ?: return false
        send(via, mapOf("IsShow" to 0))
        return true
    }

    /** The HuoYan client checked the guest [number] [name]: the kiosk opens their card (toHuoYanOpenCardSuccess). */
    fun verify(number: String, name: String, nation: String): String {
        val photo = Base64.getEncoder().encodeToString(ByteArrayOutputStream().also { ImageIO.write(BufferedImage(102, 126, BufferedImage.TYPE_INT_RGB), "png", it) }.toByteArray())
        val body = gson.toJson(mapOf("number" to number, "name" to name, "idPhoto" to photo, "livePhoto" to photo, "nation" to nation))
        return post("/verifyResult", body).also { log("HuoYan client -> kiosk verifyResult $name: $it") }
    }

    private fun send(via: String, model: Map<String, Any>) {
        if (via == "mqtt") {
            val machineId = servers.cloud.machines.keys.firstOrNull().orEmpty()
            servers.mqtt.push(machineId, mapOf("type" to "NoCardPayOnly", "code" to 0, "msg" to "", "machineId" to machineId, "data" to model))
            return
        }
        log("bar -> kiosk AssistRequest IsShow ${model["IsShow"]}: ${post("/AssistRequest", gson.toJson(mapOf("MsgID" to 0x10001003, "MsgData" to gson.toJson(model))))}")
    }

    private fun post(path: String, body: String): String {
        val conn = URL("$kiosk$path").openConnection() as HttpURLConnection
        conn.requestMethod = "POST"
        conn.doOutput = true
        conn.setRequestProperty("Content-Type", "application/json; charset=utf-8")
        conn.outputStream.use { it.write(body.toByteArray(Charsets.UTF_8)) }
        return conn.inputStream.use { String(it.readBytes(), Charsets.UTF_8) }
    }
}
