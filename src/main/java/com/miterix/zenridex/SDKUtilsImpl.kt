/*
 * Implements the vendor SDKUtils contract for one device family by delegating to a system and
 * shell helper library for bar visibility, SDK init, shell commands and reboot. Installs are
 * fire-and-forget: the pending package and path are recorded first, then exactly one broadcast
 * goes to the first install action that fits, so the outcome is seen only elsewhere. Machine
 * identity comes from the network MAC address and the serial number, which is empty when
 * unavailable.
 */
package com.miterix.zenridex

import android.content.Intent
import android.content.pm.PackageManager
import android.text.TextUtils
import com.common.apiutil.system.SystemApiUtil
import com.common.apiutil.util.SDKUtil
import com.common.apiutil.util.ShellUtils
import com.valvora.alogx.ALog
import com.valvora.sikcore.SIKCore
import com.valvora.siknet.NetUtil
import com.miterix.shared.utils.MachineUtils
import com.miterix.vendor.InstallWatchStore
import com.miterix.vendor.SDKUtils
import javax.inject.Inject

class SDKUtilsImpl @Inject constructor():SDKUtils {

    /**
     * Created lazily on the first bar call, so SIKCore.application must already be set by then.
     */
    private val systemUtils:SystemApiUtil by lazy {
        SystemApiUtil(SIKCore.application)
    }

    override fun showNavAndStatus() {
        systemUtils.showStatusBar()
        systemUtils.showNavigationBar()
    }

    override fun hideNavAndStatus() {
        systemUtils.hideStatusBar()
        systemUtils.hideNavigationBar()
    }

    /**
     * Tries three broadcast actions in a fixed order and sends only one of them. The first two are
     * used only if PackageManager resolves at least one receiver for them, and the last is sent
     * even when nothing resolves it. Each action expects its own extra keys for the package and
     * the path.
     */
    override fun installApk(packageName: String, path: String) {
        val pm: PackageManager = SIKCore.application.packageManager
        //在发送静默安装广播前保存待安装的包名和apk路径
        InstallWatchStore.savePending(packageName, path)
// 1. 尝试 Zenridex 专用静默广播（最高优先级）
        val zenridexIntent = Intent("com.zenridex.install.androidp.apk.BROADCAST")
        if (pm.queryBroadcastReceivers(zenridexIntent, 0).isNotEmpty()) {
            ALog.i("使用 Zenridex 静默安装广播")
            zenridexIntent.putExtra("packName", packageName)
            zenridexIntent.putExtra("apkPath", path)
            zenridexIntent.putExtra("isAutoStart", true)
            // Foreground priority plus the include-background flag let manifest-registered
            // receivers get this implicit broadcast promptly.
            zenridexIntent.addFlags(Intent.FLAG_RECEIVER_FOREGROUND)
            zenridexIntent.addFlags(0x01000000) // FLAG_RECEIVER_INCLUDE_BACKGROUND
            SIKCore.application.sendBroadcast(zenridexIntent)
            // Returning here keeps to one install broadcast per call.
            return
        }

        // 2. 尝试标准静默安装广播
        val silentIntent = Intent("android.intent.action.SILENTINSTALL")
        if (pm.queryBroadcastReceivers(silentIntent, 0).isNotEmpty()) {
            ALog.i("使用 SILENTINSTALL 广播")
            silentIntent.putExtra("packageName", packageName)
            silentIntent.putExtra("packagePath", path)
            silentIntent.putExtra("isAutoStart", true)
            silentIntent.addFlags(Intent.FLAG_RECEIVER_FOREGROUND)
            silentIntent.addFlags(0x01000000) // FLAG_RECEIVER_INCLUDE_BACKGROUND
            SIKCore.application.sendBroadcast(silentIntent)
            return
        }
        // Reached only when neither earlier action resolved a receiver, and this last one is not
        // checked.
        ALog.e("静默安装广播，安装失败，尝试SDK但是需要手动启动")
        // 3. 兜底尝试 appinstall 广播
        val fallbackIntent = Intent("android.intent.action.appinstall")
        ALog.i("使用 appinstall 广播")
        fallbackIntent.putExtra("quiet_install", path)
        fallbackIntent.putExtra("packageName", packageName)
        fallbackIntent.putExtra("isStart", true)
        fallbackIntent.putExtra("isAutoStart", true)
        fallbackIntent.addFlags(Intent.FLAG_RECEIVER_FOREGROUND)
        fallbackIntent.addFlags(0x01000000) // FLAG_RECEIVER_INCLUDE_BACKGROUND
        SIKCore.application.sendBroadcast(fallbackIntent)
    }

    override fun getMachineId(): String {
        return NetUtil.getMacAddress()
    }

    override fun getMachineSN(): String {
        // A null serial becomes an empty string, so callers never receive null.
        return MachineUtils.getSN()?:""
    }

    override fun init() {
        SDKUtil.initSDK(SIKCore.application)
        ALog.i("天波SDK初始化完成")
    }

    /**
     * Exit code 0 counts as success and passes successMsg, while any other code passes errorMsg.
     * onResult is invoked before execCmd returns.
     */
    override fun execCmd(shell: String,isRoot:Boolean,onResult:(Boolean,String)->Unit){
        ShellUtils.execCommand(shell,isRoot).let {
            onResult.invoke(it.result == 0,if(it.result == 0) it.successMsg else it.errorMsg)
        }
    }

    override fun reboot() {
        val ret = ShellUtils.execCommand("reboot",true)
        // A root attempt that reports -1 or prints nothing on stdout is retried once without root.
        if (ret.result == -1 || TextUtils.isEmpty(ret.successMsg)){
            ShellUtils.execCommand("reboot",false)
        }
    }
}
