/*
 * Stand-in for the café billing server's JF TCP port (:11018), used directly by the HuoYan vendor. Frames are
 * little-endian: sign 0xAB65AB65, body size, company id, type, packet id, then the body; a reply carries
 * type 0x80000000 | request type and the request's packet id. Bodies are the billing JSON in the DES
 * envelope with the ChenShuo key (as the kiosk's JfBillingTransport sends them), answered by the billing
 * stand-in.
 */
package standins

import java.io.DataInputStream
import java.io.EOFException
import java.net.InetAddress
import java.net.ServerSocket
import java.net.Socket
import java.nio.ByteBuffer
import java.nio.ByteOrder
import kotlin.concurrent.thread

class JfStandIn internal constructor(private val servers: StandInServers) {
    private var socket: ServerSocket? = null

    fun start(host: String, port: Int) {
        val server = ServerSocket(port, 50, InetAddress.getByName(host))
        socket = server
        thread(isDaemon = true, name = "jf-stand-in") {
            while (!server.isClosed) {
                val client = runCatching { server.accept() }.getOrNull() ?: break
                thread(isDaemon = true, name = "jf-client") { serve(client) }
            }
        }
    }

    fun stop() {
        socket?.close()
        socket = null
    }

    private fun serve(client: Socket) = client.use {
        val input = DataInputStream(client.getInputStream())
        val des = Des(servers.keys.getProperty(AuditStandIn.Vendor.CHEN_SHUO.keyName))
        try {
            while (true) {
                val header = ByteBuffer.wrap(ByteArray(20).also { input.readFully(it) }).order(ByteOrder.LITTLE_ENDIAN)
                if (header.int.toLong() and 0xFFFFFFFFL != 0xAB65AB65L) return
                val size = header.int
                val company = header.int
                val type = header.int.toLong() and 0xFFFFFFFFL
                val id = header.int
                val body = String(ByteArray(size).also { input.readFully(it) }, Charsets.UTF_8)
                val answer = servers.billing.handle(type, if (body.isEmpty()) "" else des.decryptOrPlain(body))
                val out = (if (answer.plain) answer.text else des.encrypt(answer.text)).toByteArray(Charsets.UTF_8)
                val frame = ByteBuffer.allocate(20 + out.size).order(ByteOrder.LITTLE_ENDIAN)
                    .putInt(0xAB65AB65L.toInt()).putInt(out.size).putInt(company).putInt((0x80000000L or type).toInt()).putInt(id).put(out)
                client.getOutputStream().apply { write(frame.array()); flush() }
            }
        } catch (_: EOFException) {
        }
    }
}
