/*
 * Stand-in MQTT broker (Moquette) for the kiosk's push channel. A client gets in with the machine id and the
 * password the cloud stand-in handed out in getMqttInfo; the cloud stand-in publishes pushes to the topic
 * the kiosk subscribes to (its machine id), and what the kiosk publishes (lkMTopic) is kept for inspection.
 */
package standins

import io.moquette.broker.Server
import io.moquette.broker.config.MemoryConfig
import io.moquette.broker.security.IAuthenticator
import io.moquette.interception.AbstractInterceptHandler
import io.moquette.interception.messages.InterceptPublishMessage
import io.netty.buffer.Unpooled
import io.netty.handler.codec.mqtt.MqttMessageBuilders
import io.netty.handler.codec.mqtt.MqttQoS
import java.util.Properties
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList

class MqttStandIn(private val host: String, val port: Int) {
    private val broker = Server()

    /** machine id -> the password the cloud issued; set by the cloud stand-in. */
    internal val passwords = ConcurrentHashMap<String, String>()

    /** What kiosks published, newest last: topic to payload. */
    val received: MutableList<Pair<String, String>> = CopyOnWriteArrayList()

    val url: String get() = "tcp://$host:$port"

    fun start() {
        val config = MemoryConfig(Properties().apply {
            setProperty("host", host)
            setProperty("port", port.toString())
            setProperty("allow_anonymous", "false")
            setProperty("persistence_enabled", "false")
        })
        val authenticator = IAuthenticator { clientId, username, password ->
            password != null && passwords[username] == String(password) && clientId == username
        }
        val recorder = object : AbstractInterceptHandler() {
            override fun getID() = "stand-in-recorder"
            override fun onSessionLoopError(error: Throwable) = log("mqtt: ${error.message}")
            override fun onPublish(msg: InterceptPublishMessage) {
                received += msg.topicName to msg.payload.toString(Charsets.UTF_8)
                log("mqtt <- ${msg.clientID} ${msg.topicName}: ${msg.payload.toString(Charsets.UTF_8).take(200)}")
            }
        }
        broker.startServer(config, listOf(recorder), null, authenticator, null)
    }

    fun stop() = broker.stopServer()

    /** Publishes a push (PushModel JSON) to the machine's topic. */
    fun push(machineId: String, push: Map<String, Any?>) {
        val payload = gson.toJson(push).toByteArray(Charsets.UTF_8)
        val message = MqttMessageBuilders.publish()
            .topicName(machineId)
            .qos(MqttQoS.AT_LEAST_ONCE)
            .retained(false)
            .payload(Unpooled.wrappedBuffer(payload))
            .build()
        broker.internalPublish(message, "stand-in-cloud")
        log("mqtt -> $machineId: ${String(payload, Charsets.UTF_8).take(200)}")
    }
}
