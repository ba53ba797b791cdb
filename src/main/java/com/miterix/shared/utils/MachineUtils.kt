/*
 * Reads the device serial number. It first runs a non-root shell query of the ro.serialno
 * property, falls back to the Build serial APIs when that output is empty, and returns an empty
 * string if anything throws.
 */
package com.miterix.shared.utils

import android.os.Build
import android.text.TextUtils
import com.valvora.sikcore.shell.ShellUtils

object MachineUtils {
    /**
     * 获取SN码
     */
    fun getSN() = try {
        val result = ShellUtils.execCmd("getprop ro.serialno", false)
        var sn = result.successMsg
        if (TextUtils.isEmpty(sn)) {
            sn = getSerialNum()
        }
        sn
    } catch (e: Exception) {
        e.printStackTrace()
        ""
    }

    /**
     * 获取串列号
     *
     * @return 串列号
     */
    private fun getSerialNum() = try {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) Build.getSerial() else Build.SERIAL
    } catch (e: java.lang.Exception) {
        e.printStackTrace()
        ""
    }
}
