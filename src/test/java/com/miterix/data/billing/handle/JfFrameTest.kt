package com.miterix.data.billing.handle

import android.app.Application
import android.os.SystemClock
import com.miterix.data.billing.config.BillingChenShuoConfig
import com.miterix.data.billing.transport.JfBillingTransport
import com.miterix.domain.audit.realname.AuditRealNameVendor
import com.miterix.domain.audit.realname.model.billing.PostBillingReq
import com.miterix.domain.billing.model.packet.JfOutboundPacket
import com.miterix.domain.billing.model.packet.JfPacket
import com.valvora.siknet.tcp.netty.core.manager.NettyClientManager
import io.netty.buffer.ByteBuf
import io.netty.channel.embedded.EmbeddedChannel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** JF billing frames: written by JfPacketEncoder and read back by JfPacketDecoder; a request and its reply. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class JfFrameTest {
    @Test
    fun frameEncodedThenDecodedAcrossTwoReads() {
        val body = """{"card_id":"计费"}"""
        val req = PostBillingReq().apply {
            msgID = 32771L
            msgData = body
            msgLen = body.toByteArray(Charsets.UTF_8).size
        }
        val out = EmbeddedChannel(JfPacketEncoder())
        out.writeOutbound(JfOutboundPacket(req, 7L))
        val frame = out.readOutbound<ByteBuf>()
        assertEquals(20 + req.msgLen, frame.readableBytes())
        assertEquals(0xAB65AB65L, frame.getUnsignedIntLE(0))

        val inbound = EmbeddedChannel(JfPacketDecoder())
        inbound.writeInbound(frame.readRetainedSlice(25)) // header and part of the body
        assertEquals(null, inbound.readInbound<JfPacket>())
        inbound.writeInbound(frame.readRetainedSlice(frame.readableBytes()))
        val packet = inbound.readInbound<JfPacket>()
        assertEquals(JfPacket(0xAB65AB65L, req.msgLen.toLong(), 200029L, 32771L, 7L, body), packet)
        frame.release()
    }

    /** A request through the app's JfBillingTransport whose id has bit 31 set (the id generator instrumented,
     *  so on Robolectric's clock) is completed by the reply carrying that id. */
    @Test
    @Config(application = Application::class, instrumentedPackages = ["com.miterix.data.billing.handle"])
    fun replyWithBit31SetCompletesItsRequest() = runBlocking {
        SystemClock.setCurrentTimeMillis(0x1_8000_0005L)
        assertEquals(0x1_8000_0005L, JfPacketIdGenerator.nextId())
        val wire = EmbeddedChannel(JfPacketEncoder(), JfPacketDecoder(), JfResponseHandler())
        JfChannelHolder.bind(wire)
        JfBillingState.loggedIn = true
        val transport = JfBillingTransport(NettyClientManager(BillingChenShuoConfig("127.0.0.1")), AuditRealNameVendor.HUO_YAN)
        val req = PostBillingReq().apply { msgID = 0x8003L; msgData = "{}"; msgLen = 2 }
        val reply = async(Dispatchers.IO) { transport.postBillingCommonRequest(req, 3000) }
        var frame: ByteBuf? = null
        while (frame == null) frame = wire.readOutbound<ByteBuf>().also { if (it == null) Thread.sleep(10) }
        assertEquals(0x8000_0005L, frame.getUnsignedIntLE(16))
        wire.writeInbound(frame) // the billing system answers under the same id
        assertEquals("{}", reply.await().getOrThrow())
    }
}
