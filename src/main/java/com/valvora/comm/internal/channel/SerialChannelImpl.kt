package com.valvora.comm.internal.channel

import com.valvora.comm.CommException
import com.valvora.comm.SerialConfig
import com.valvora.sikcore.shell.ShellUtils
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream

/**
 * 串口通道：用 stty 设置波特率与原始模式（先普通身份，失败再 root），再以文件流读写设备节点
 */
internal class SerialChannelImpl(private val config: SerialConfig) : BaseChannel(config) {

    private var input: FileInputStream? = null
    private var output: FileOutputStream? = null

    override fun doOpen() {
        val device = File(config.devPath)
        if (!device.exists()) throw CommException.OpenFailed(config.id, 1)
        val stty = "stty -F ${config.devPath} ${config.baudRate} raw -echo"
        if (ShellUtils.execCmd(stty).code != 0 && ShellUtils.execCmd(stty, true).code != 0) {
            throw CommException.OpenFailed(config.id, 2)
        }
        try {
            input = FileInputStream(device)
            output = FileOutputStream(device)
        } catch (e: Exception) {
            doClose()
            throw CommException.OpenFailed(config.id, 3)
        }
    }

    override fun doClose() {
        input?.close()
        output?.close()
        input = null
        output = null
    }

    override fun read(buffer: ByteArray): Int {
        val stream = input ?: return -1
        if (stream.available() <= 0) {
            // 无数据时按读超时等待，避免忙等
            Thread.sleep(config.readTimeoutMs.toLong().coerceAtLeast(10))
            return 0
        }
        return stream.read(buffer)
    }

    override fun write(bytes: ByteArray, timeoutMs: Int): Int {
        val stream = output ?: throw CommException.NotOpen(config.id)
        stream.write(bytes)
        stream.flush()
        return bytes.size
    }
}
