package com.miterix.data.billing.handle

import android.app.Application
import com.miterix.domain.audit.realname.model.billing.PostBillingReq
import com.miterix.domain.billing.model.packet.JfOutboundPacket
import com.miterix.domain.billing.model.packet.JfPacket
import io.netty.buffer.ByteBuf
import io.netty.channel.embedded.EmbeddedChannel
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** A JF billing frame written by JfPacketEncoder and read back by JfPacketDecoder, split in two. */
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
}
