package com.valvora.comm.internal.channel

import com.valvora.comm.CanConfig
import com.valvora.comm.CommException
import com.valvora.sikcore.shell.ShellUtils
import java.io.BufferedReader
import java.io.InputStreamReader

/**
 * CAN 通道（SocketCAN，借助系统 ip / candump / cansend 命令，需要 root）。
 * 帧格式：前 4 字节为 CAN ID（大端），其后 0~8 字节为数据；收发相同。
 */
internal class CanChannelImpl(private val config: CanConfig) : BaseChannel(config) {

    private var dump: Process? = null
    private var reader: BufferedReader? = null

    override fun doOpen() {
        val up = "ip link set ${config.canName} down && " +
            "ip link set ${config.canName} type can bitrate ${config.bitrate} && " +
            "ip link set ${config.canName} up"
        if (ShellUtils.execCmd(up, true).code != 0) throw CommException.OpenFailed(config.id, 1)
        try {
            val process = Runtime.getRuntime().exec(arrayOf("su", "-c", "candump -L ${config.canName}"))
            dump = process
            reader = BufferedReader(InputStreamReader(process.inputStream))
        } catch (e: Exception) {
            throw CommException.OpenFailed(config.id, 2)
        }
    }

    override fun doClose() {
        dump?.destroy()
        reader?.close()
        dump = null
        reader = null
    }

    /**
     * candump -L 的行格式："(时间) can0 123#DEADBEEF"
     */
    override fun read(buffer: ByteArray): Int {
        val line = reader?.readLine() ?: return -1
        val frame = line.trim().split(" ").lastOrNull()?.split("#") ?: return 0
        if (frame.size != 2) return 0
        val canId = frame[0].toLongOrNull(16)?.toInt() ?: return 0
        val data = frame[1].chunked(2).map { it.toIntOrNull(16)?.toByte() ?: return 0 }
        val bytes = byteArrayOf(
            (canId shr 24).toByte(), (canId shr 16).toByte(), (canId shr 8).toByte(), canId.toByte()
        ) + data
        bytes.copyInto(buffer)
        return bytes.size
    }

    override fun write(bytes: ByteArray, timeoutMs: Int): Int {
        if (bytes.size < 4 || bytes.size > 12) return -1
        val canId = bytes.copyOfRange(0, 4).fold(0L) { acc, b -> (acc shl 8) or (b.toLong() and 0xFF) }
        val idText = if (canId > 0x7FF) "%08X".format(canId) else "%03X".format(canId)
        val data = bytes.copyOfRange(4, bytes.size).joinToString("") { "%02X".format(it) }
        val result = ShellUtils.execCmd("cansend ${config.canName} $idText#$data", true)
        return if (result.code == 0) bytes.size else -1
    }
}
