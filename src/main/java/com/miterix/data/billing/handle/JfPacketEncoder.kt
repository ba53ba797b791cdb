/*
 * Serializes an outbound request into the framing the decoder reads: a 20-byte little-endian
 * header followed by the UTF-8 body. It first requires the request's msgLen to equal the body's
 * UTF-8 byte count. It then writes the sign, length, company ID, message type, packet ID and body.
 * Afterwards it copies the whole frame back out for hex logging and a body dump, without moving
 * the buffer's reader index.
 */
package com.miterix.data.billing.handle

import android.util.Log

import com.valvora.alogx.ALog
import com.miterix.domain.billing.model.packet.JfOutboundPacket

import io.netty.buffer.ByteBuf
import io.netty.channel.ChannelHandlerContext
import io.netty.handler.codec.MessageToByteEncoder

// 封包逻辑。
//
// 发送前自检：header.dataSize 必须与 body 字节长度一致。
//
// 报文格式（20字节头部）：
// [0-3]   Sign = 0xAB65AB65 同步标记（小端）
// [4-7]   dataSize  Body字节长度
// [8-11]  companyId 企业ID
// [12-15] type      MsgID消息类型
// [16-19] id        packetId请求ID
// [20+]   MsgData   UTF-8文本
//
// 所有多字节字段：小端序
class JfPacketEncoder : MessageToByteEncoder<JfOutboundPacket>() {
    /**
     * Writes the header and then the body into out. The Long msgID and packetId go through toInt,
     * so only their low 32 bits reach the wire.
     */
    override fun encode(ctx: ChannelHandlerContext, msg: JfOutboundPacket, out: ByteBuf) {
        val req = msg.req
        // msgLen counts UTF-8 bytes, not characters: a body holding the single character 中 is 3
        // bytes, so msgLen must be 3.
        val bodyBytes = req.msgData.toByteArray(Charsets.UTF_8)
        Log.i(
            TAG,
            "编码开始 packetId=${msg.packetId}, MsgID=0x${req.msgID.toString(16)}, " +
                "MsgLen(req)=${req.msgLen}, bodyBytes.size=${bodyBytes.size}, " +
                "bodyPreview=${req.msgData.take(200)}",
        )
        // A mismatch throws IllegalArgumentException before any header byte is written to out.
        require(req.msgLen == bodyBytes.size) {
            "MsgLen=${req.msgLen}, actual=${bodyBytes.size}, MsgLen 和 MsgData UTF-8 字节长度不一致"
        }

        // 写入20字节包头（小端序）
        // [0-3]   Sign = 0xAB65AB65 同步标记。
        out.writeIntLE(-1419400347)
        // [4-7]   dataSize = Body 字节长度 —— Body 真实的字节数，**不含包头 20 字节**。
        out.writeIntLE(req.msgLen)
        // [8-11]  companyId = 企业 ID。
        out.writeIntLE(200029)
        // [12-15] type = MsgID —— 报文类型。
        out.writeIntLE(req.msgID.toInt())
        // [16-19] id = packetId —— 请求 ID，用于匹配请求-响应。
        out.writeIntLE(msg.packetId.toInt())

        // Body 正文：UTF-8 文本。
        out.writeBytes(bodyBytes)

        // 发送后打印完整16进制（SSCOM可直接粘贴发送）
        val totalBytes = out.readableBytes()
        val allBytes = ByteArray(totalBytes).also { out.getBytes(out.readerIndex(), it) }
        val allHex = allBytes.joinToString("") { "%02X".format(it) }
        // Each byte is two hex characters, so the first 40 characters are the 20 header bytes and
        // the rest are the body.
        val headerHex = allHex.take(40).chunked(2).joinToString(" ")
        val bodyHex = allHex.drop(40).chunked(2).joinToString(" ")
        // Re-parses the written header so the log shows the bytes that actually went out rather
        // than the request fields.
        val sign = readLittleEndianUint(allBytes, 0)
        val dataSize = readLittleEndianUint(allBytes, 4)
        val companyId = readLittleEndianUint(allBytes, 8)
        val type = readLittleEndianUint(allBytes, 12)
        val packetId = readLittleEndianUint(allBytes, 16)
        ALog.blob("计费指令:0x${req.msgID.toInt().toString(16)}请求, id=${msg.packetId.toInt()}", bodyBytes, ".bin")
        Log.i(
            TAG,
            "编码完成 总长度=$totalBytes, sign=0x${sign.toString(16).uppercase()} bodySize=$dataSize companyId=$companyId type=0x${"%08X".format(type)} id=$packetId\n" +
                "  [SSCOM可直接粘贴] $allHex\n" +
                "  [包头 20 字节] $headerHex\n" +
                "  [包体 ${bodyBytes.size} 字节] $bodyHex",
        )
    }

    // 从 bytes[offset] 起读取 4 字节小端无符号整数
    private fun readLittleEndianUint(bytes: ByteArray, offset: Int): Long {
        // Masks each byte with 0xFF to drop sign extension, then shifts it by 8 bits per position;
        // bytes 01 02 00 00 give 0x0201 = 513.
        return ((bytes[offset].toLong() and 0xFF) or
            ((bytes[offset + 1].toLong() and 0xFF) shl 8) or
            ((bytes[offset + 2].toLong() and 0xFF) shl 16) or
            ((bytes[offset + 3].toLong() and 0xFF) shl 24))
    }

    companion object{
        private const val TAG = "JfPacketEncoder"
    }

}
