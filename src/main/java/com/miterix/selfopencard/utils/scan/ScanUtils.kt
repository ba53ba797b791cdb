/*
 * Singleton that opens a USB serial link through SerialPortManager and a device serial port
 * through ScanHelper, then turns bytes from ScanHelper into "scan_input" PushModel events posted
 * on EventBus. init must run before data arrives, and release closes both links. setReceiver works
 * in one of two modes chosen by setHZCitizenStatus. In plain text mode each read becomes one
 * event. In the other mode, a hex buffer collects chunks until a long code is complete. isInScan
 * and the buffer are shared between the receiver and runnables posted to the main handler.
 */
package com.miterix.selfopencard.utils.scan

import android.content.Context

import com.blankj.utilcode.util.ThreadUtils
import com.valvora.comm.SerialConfig
import com.miterix.domain.entity.MainDataModel
import com.miterix.domain.entity.PushModel
import com.miterix.scan.ScanHelper
import com.miterix.scan_gun.USBComMainScanCallback
import com.miterix.shared.utils.sliceFast
import com.miterix.shared.utils.toHex
import com.miterix.shared.utils.RootFsUtils
import com.miterix.ui_base.utils.encrypt.logEncrypt
import com.miterix.ui_base.utils.log.LogUtils
import com.miterix.ui_base.utils.voice.VoiceUtil
import com.wsm.comlib.SerialPortManager
import com.wsm.comlib.callback.SerialPortDataListener

import java.nio.charset.Charset

import kotlin.Lazy
import kotlin.LazyThreadSafetyMode

import org.greenrobot.eventbus.EventBus

class ScanUtils {
    /**
     * Starts at 9600 and is overwritten by the configured scanRate, so a later init without config
     * reuses the last configured rate.
     */
    var currentScanBaudRate: Int = 9600
    private var isInScan = false //是否在扫码中
    private var hzCitizenCode: String = ""//临时存储
    /**
     * Counted in hex characters, two per byte, so the buffer completes after 364 bytes.
     */
    private var hzCitizenCodeLength = 728//市民卡码长度
    private var isHZCitizenCode = false

    companion object {
        private val instance: Lazy<ScanUtils> = lazy(mode = LazyThreadSafetyMode.SYNCHRONIZED) {
            ScanUtils()
        }

        fun getInstance() = instance.value
    }

    fun init(context: Context): ScanUtils {
        LogUtils.d("扫码模块开始初始化")
        // The USB status code is only logged. Data from this link goes to the
        // USBComMainScanCallback listener, not to setReceiver.
        SerialPortManager.getInstance().openSerialPort(context, {
            when (it) {
                0 -> {
                    LogUtils.i("USB连接并授权")
                }

                1 -> {
                    LogUtils.i("USB连接未授权")
                }

                2 -> {
                    LogUtils.i("未检测到USB插入")
                }

                3 -> {
                    LogUtils.i("USB断开")
                }

                4 -> {
                    LogUtils.i("设备不支持USB")
                }

            }
        }, serialPortDataListener)
        SerialPortManager.getInstance().scanTrigger {
            LogUtils.i("scanTrigger onStatusChange: $it")
        }
        val devPath = if (!RootFsUtils.exists("/dev/ttyACM0")) "/dev/ttyHSL0" else "/dev/ttyACM0"
        val machineConfModel = MainDataModel.mainData.machineConfModel
        val scanRate = machineConfModel?.selfServiceSet?.scanRate
        // The configured rate is used only when the whole config chain is present; otherwise the
        // stored rate is used.
        val serialConfig =
            if (machineConfModel != null && machineConfModel.selfServiceSet != null && scanRate != null) {
                if (currentScanBaudRate != scanRate.toInt()) {
                    currentScanBaudRate = scanRate.toInt()
                }
                SerialConfig("scanDevice", devPath, scanRate.toInt())
            } else {
                SerialConfig("scanDevice", devPath, currentScanBaudRate)
            }
        ScanHelper.init(serialConfig)
        ScanHelper.setReceiver { data, offset, length ->
            setReceiver(data, offset, length)
        }
        return this
    }

    private val serialPortDataListener: SerialPortDataListener by lazy {
        USBComMainScanCallback()
    }

    private fun setReceiver(
        data: ByteArray,
        offset: Int, length: Int
    ) {
        // All data is dropped for 300 ms after a code is emitted, so a repeated read of one code
        // is not reported twice.
        if (isInScan) {
            return
        }
        if (!isHZCitizenCode) {
            hzCitizenCode = ""
            isInScan = true
            ThreadUtils.getMainHandler().postDelayed({ isInScan = false }, 300)
            VoiceUtil.getInstance().playScan()
            // Removes real CR and LF characters and also the literal two-character sequences
            // backslash-r and backslash-n.
            val string = data.sliceFast(offset, length)
                .toString(Charset.defaultCharset())
                .replace("\r", "")
                .replace("\\r", "")
                .replace("\n", "")
                .replace("\\n", "")
            LogUtils.d("keycode", string)
            PushModel<String>().apply {
                type = "scan_input"
                this.data = string
                EventBus.getDefault().post(this)
            }
        } else {
            // Each chunk cancels the pending reset and posts it again for 500 ms later, so a gap
            // longer than that between chunks discards a partial code.
            ThreadUtils.getMainHandler().removeCallbacks(resetHZCitizenCode)
            hzCitizenCode += data.sliceFast(offset, length).toHex()
            LogUtils.i("杭州码:${hzCitizenCode.logEncrypt()},${hzCitizenCode.length}")
            if (hzCitizenCode.length >= hzCitizenCodeLength) {
                isInScan = true
                ThreadUtils.getMainHandler().postDelayed({ isInScan = false }, 300)
                VoiceUtil.getInstance().playScan()
                var isRN = false
                // At most one line ending is stripped. 0D0A removes four hex characters, otherwise
                // a lone 0D or 0A removes two. isRN blocks a second strip, so a buffer ending in
                // 0D0D loses only its last 0D.
                if (hzCitizenCode.endsWith("0D0A")) {
                    hzCitizenCode = hzCitizenCode.dropLast(4)
                    isRN = true
                }
                if (hzCitizenCode.endsWith("0D") && !isRN) {
                    hzCitizenCode = hzCitizenCode.dropLast(2)
                    isRN = true
                }
                if (hzCitizenCode.endsWith("0A") && !isRN) {
                    hzCitizenCode = hzCitizenCode.dropLast(2)
                }
                LogUtils.d("keycode", hzCitizenCode.logEncrypt())
                PushModel<String>().apply {
                    type = "scan_input"
                    this.data = hzCitizenCode
                    EventBus.getDefault().post(this)
                }
                hzCitizenCode = ""
            }
            ThreadUtils.getMainHandler().postDelayed(resetHZCitizenCode, 500)
        }
    }

    private val resetHZCitizenCode = Runnable {
        hzCitizenCode = ""
    }

    /**
     * Keeps this class and USBComMainScanCallback in the same mode; only enabling clears both
     * buffers.
     */
    fun setHZCitizenStatus(isHZCitizen: Boolean) {
        if (isHZCitizen) {
            isHZCitizenCode = true
            hzCitizenCode = ""
            USBComMainScanCallback.isHZCitizenCode = true
            USBComMainScanCallback.hzCitizenCode = ""
        } else {
            isHZCitizenCode = false
            USBComMainScanCallback.isHZCitizenCode = false
        }
    }

    /**
     * Closes the USB link and the ScanHelper port; init has to run again before scanning resumes.
     */
    fun release() {
        SerialPortManager.getInstance().closeSerialPort()
        ScanHelper.release()
    }
}
