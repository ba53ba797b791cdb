/*
 * Writes the face result's Base64 avatar string to the log under a fixed label.
 */
package com.miterix.ui_base.utils.face

import com.evnedor.pbsh.bean.ZFBFaceResult
import com.valvora.alogx.ALog

/**
 * 获取现场图片，并打印
 */
fun logSceneImage(result: ZFBFaceResult) {
    val base64: String = result.avatarBase64
    ALog.blobString("现场照片", base64)
}
