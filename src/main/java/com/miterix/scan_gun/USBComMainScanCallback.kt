/*
 * Turns raw serial data from a scan gun into EventBus posts of type scan_input. Normally each
 * chunk is decoded as text, stripped of line endings and posted at once. When the shared
 * isHZCitizenCode flag is set, chunks are instead added as hex to the shared hzCitizenCode buffer
 * until it reaches a length threshold; then one trailing line ending is removed and the hex is
 * posted. After each post, an isInScan lock drops incoming data for 300 ms.
 */
package com.miterix.scan_gun

import com.valvora.alogx.ALog
import com.valvora.sikcore.thread.ThreadUtils
import com.miterix.domain.entity.PushModel
import com.miterix.shared.utils.toHex
import com.wsm.comlib.callback.SerialPortDataListener
import java.nio.charset.Charset
import org.greenrobot.eventbus.EventBus

class USBComMainScanCallback : SerialPortDataListener {
    //处理扫码独立代码段

    private var isInScan = false
    private val scanTime = 300L
    /**
     * Posted 500 ms after each HZ chunk and cancelled when the next chunk arrives, so only a 500
     * ms quiet gap clears a partial buffer.
     */
    private val resetHZCitizenCode = Runnable { hzCitizenCode = "" }

    override fun onOriginalDataReceived(status: Byte, bytes: ByteArray?, length: Int) {
        if (!isInScan && bytes != null && bytes.isNotEmpty()) {
            if (isHZCitizenCode) {
                ThreadUtils.mainHandler().removeCallbacks(resetHZCitizenCode)
                hzCitizenCode += bytes.toHex()
                // The threshold counts hex characters, not bytes; once it is reached, the whole
                // buffer is posted and then cleared.
                if (hzCitizenCode.length >= hzCitizenCodeLength) {
                    isInScan = true
                    ThreadUtils.mainHandler().postDelayed({ isInScan = false }, scanTime)
                    var isEnc = false
                    // Only one terminator is removed: a buffer ending in 0D0A loses four
                    // characters, and isEnc keeps the 0D and 0A checks from trimming again.
                    if (hzCitizenCode.endsWith("0D0A")) {
                        isEnc = true
                        hzCitizenCode = hzCitizenCode.dropLast(4)
                    }
                    if (hzCitizenCode.endsWith("0D") && !isEnc) {
                        isEnc = true
                        hzCitizenCode = hzCitizenCode.dropLast(2)
                    }
                    if (hzCitizenCode.endsWith("0A") && !isEnc) {
                        isEnc = true
                        hzCitizenCode = hzCitizenCode.dropLast(2)
                    }
                    ALog.d("keycode", hzCitizenCode)
                    val push = PushModel<String>().let {
                        it.data = hzCitizenCode
                        it.type = "scan_input"
                        it
                    }
                    EventBus.getDefault().post(push)
                    hzCitizenCode = ""
                }
                ThreadUtils.mainHandler().postDelayed(resetHZCitizenCode, 500)
            } else {
                hzCitizenCode = ""
                // Removes both real CR and LF characters and the literal backslash sequences \r
                // and \n.
                val keycode =
                    String(bytes, Charset.defaultCharset()).replace("\r", "").replace("\\r", "")
                        .replace("\n", "").replace("\\n", "")
                isInScan = true
                ThreadUtils.mainHandler().postDelayed({ isInScan = false }, scanTime)
                ALog.d("keycode", keycode)
                val push = PushModel<String>().let {
                    it.data = keycode
                    it.type = "scan_input"
                    it
                }
                EventBus.getDefault().post(push)
            }

        }
    }

    override fun onDataReceived(status: Byte, dataMessage: String) {
    }

    companion object {
        /**
         * 用于处理HZ开头的身份证格式
         */
        var isHZCitizenCode = false

        var hzCitizenCode = ""

        private var hzCitizenCodeLength = 728
    }
}
