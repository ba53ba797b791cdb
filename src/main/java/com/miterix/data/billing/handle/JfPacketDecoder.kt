/*
 * Turns the inbound byte stream into JfPacket objects. It waits for a full 20-byte little-endian
 * header, checks the sync sign, bounds dataSize, and then waits for the whole body before emitting
 * anything. When input is partial, decode returns without output and leaves the bytes in the
 * buffer, so ByteToMessageDecoder calls it again once more bytes arrive. A wrong sign or an
 * oversized body closes the channel instead of trying to resync. The body is decoded as UTF-8 and
 * passed as the packet's last field.
 */
package com.miterix.data.billing.handle

import android.util.Log

import com.miterix.domain.billing.model.constant.JfConstants
import com.miterix.domain.billing.model.packet.JfPacket

import io.netty.buffer.ByteBuf
import io.netty.channel.ChannelHandlerContext
import io.netty.handler.codec.ByteToMessageDecoder

import java.nio.ByteOrder

/**
 * 解包逻辑。
 *
 * 报文格式（20字节头部）：
 * [0-3]   Sign = 0xAB65AB65 同步标记（小端）
 * [4-7]   dataSize  Body字节长度
 * [8-11]  companyId 企业ID
 * [12-15] type      数据类型
 * [16-19] id        数据ID
 * [20+]   MsgData   UTF-8文本
 *
 * 所有多字节字段：小端序
 */
class JfPacketDecoder : ByteToMessageDecoder() {
    companion object {
        private const val TAG = "JfPacketDecoder"
        private const val HEADER_LENGTH = 20
        private const val MAX_BODY_SIZE = 10 * 1024 * 1024L // 10MB上限
    }

    override fun decode(ctx: ChannelHandlerContext, input: ByteBuf, out: MutableList<Any>) {
        // The hex preview uses getBytes at absolute indices, so up to 80 bytes are logged without
        // consuming anything.
        val readable = input.readableBytes()
        val previewHex = when {
            readable <= 0 -> ""
            else -> {
                val bytes = ByteArray(minOf(readable, 80))
                input.getBytes(input.readerIndex(), bytes)
                bytes.joinToString("") { "%02X".format(it) }
            }
        }
        Log.i(TAG, "decode 被调用 readable=$readable, previewHex=$previewHex")

        // 接收缓冲区管理
        // 1. 等待足够字节构成头部
        if (readable < HEADER_LENGTH) {
            Log.i(TAG, "可读数据不足: readable=$readable, 需要=$HEADER_LENGTH, 等待更多数据")
            return
        }

        // 2. 从缓冲区中解析头部
        input.markReaderIndex()
        // The little-endian view shares reader indices with input, so reads through buf advance
        // input. The mark taken just before lets the header be rewound when the body is
        // incomplete.
        val buf = input.order(ByteOrder.LITTLE_ENDIAN)
        val sign = buf.readUnsignedInt()
        // 同步标记 0xAB65AB65
        if (sign != 0xAB65AB65L) {
            val rawBytes = ByteArray(4)
            input.getBytes(input.readerIndex() - 4, rawBytes)
            Log.e(
                TAG,
                "Sign 不匹配! expected=0x${0xAB65AB65L.toString(16)}" +
                    "(${JfConstants}.SIGN), actual=0x${sign.toString(16)}($sign), " +
                    "rawHex=${rawBytes.joinToString("") { "%02X".format(it) }}, " +
                    "remote=${ctx.channel().remoteAddress()}, 准备关闭连接",
            )
            ctx.close()
            return
        }
        // Every header field is read as an unsigned 32-bit value into a Long, so a large dataSize
        // shows up as a big positive number and not a negative one.
        val dataSize = buf.readUnsignedInt()
        val companyId = buf.readUnsignedInt()
        val type = buf.readUnsignedInt()
        val id = buf.readUnsignedInt()
        Log.i(
            TAG,
            "解码头部 sign=OK, dataSize=$dataSize, companyId=$companyId, " +
                "type=0x${type.toString(16)}, id=$id, readable=$readable",
        )

        // 3. body超大防护：dataSize 过大视为异常
        if (dataSize > MAX_BODY_SIZE) {
            Log.e(TAG, "Body 超大: dataSize=$dataSize > MAX=$MAX_BODY_SIZE, 关闭连接")
            ctx.close()
            return
        }
        // This compares against the bytes left after the header. For example, dataSize=5 with 22
        // bytes readable at entry leaves 2, so the index is reset to the header start and decode
        // waits.
        if (input.readableBytes() < dataSize) {
            Log.d(TAG, "Body 数据不足: readable=${input.readableBytes()}, need=$dataSize, 等待更多数据")
            input.resetReaderIndex()
            return
        }
        // dataSize is at most 10 MB at this point, so toInt keeps its value.
        val bodyLen = dataSize.toInt()
        val bodyBytes = ByteArray(bodyLen)
        input.readBytes(bodyBytes)

        // 4. 输出 JfPacket 对象
        val bodyPreview = String(bodyBytes, Charsets.UTF_8)
        Log.i(
            TAG,
            "解码完成 id=$id, type=0x${type.toString(16)}, bodyLen=$bodyLen, " +
                "bodyPreview=$bodyPreview",
        )
        out.add(
            JfPacket(
                sign,
                dataSize,
                companyId,
                type,
                id,
                bodyPreview,
            ),
        )
    }
}
