/*
 * Groups device model names by screen orientation and resolution, plus the models that need the
 * package install receiver; K8 and K31 appear in both the portrait 1080 list and the receiver
 * list.
 */
package com.miterix.shared.common

object CommonConstants {
    //竖屏1080
    val PORTRAIT_1080_DEVICE_MODEL = arrayOf(
        "A80",
        "M9",
        "K115",
        "P15",
        "K8",
        "K31",
        "T1YB01",
        "M32",
        "Y9-ZYYH",
    )

    //竖屏720
    val PORTRAIT_720_DEVICE_MODEL = arrayOf(
        "TPS980P"
    )
    //横屏720
    val LANDSCAPE_720_DEVICE_MODEL = arrayOf(
        "D2"
    )
    //横屏1080
    val LANDSCAPE_1080_DEVICE_MODEL = arrayOf(
        "F156"
    )

    /**
     * 需要使用PackageInstallReceiver的机型
     */
    val NEED_USE_PACKAGE_INSTALL_RECEIVER_MODEL = arrayOf(
        "K8",
        "K31",
    )
}
