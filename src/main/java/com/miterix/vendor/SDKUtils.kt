package com.miterix.vendor

import com.valvora.sikcore.SIKCore

/**
 * By default installApk targets this app's own package and a fixed sdcard path, so a bare call
 * installs an update to this app.
 */
interface SDKUtils {

    /**
     * 请在Application.OnCreated中初始化此类
     * */
    fun init(): Unit

    /**获取机器序列号*/
    fun getMachineSN(): String

    /**获取机器ID*/
    fun getMachineId(): String

    /**隐藏导航栏和状态栏*/
    fun hideNavAndStatus(): Unit

    /**显示导航栏和状态栏*/
    fun showNavAndStatus(): Unit

    /***
     * 调用此方法安装APK
     */
    fun installApk(packageName: String = SIKCore.application.packageName,path:String="/sdcard/update.apk");

    /**重启平板*/
    fun reboot(): Unit

    /**
     * 执行命令
     * @param shell 命令
     * @param isRoot 是否使用 Root 权限，true为使用Root权限，false为不用root权限
     * */
    fun execCmd(shell: String, isRoot: Boolean, onResult: (isSuccess: Boolean, result: String) -> Unit = { _, _ -> })
}
