/*
 * Passes face-scan outcomes to AlipayFaceUtils and logs the live photo on success, or the
 * error-scene photo when a failure carries one.
 */
package com.miterix.ui_base.utils.face

import com.evnedor.pbsh.bean.CommonResult
import com.evnedor.pbsh.bean.ZFBFaceResult
import com.evnedor.pbsh.bean.ZFBScanFaceResult
import com.evnedor.pbsh.listener.OnScanFaceResultCallBack
import com.valvora.alogx.ALog

class ScanFaceResultCallback : OnScanFaceResultCallBack {
    override fun onSuccess(zfbFaceResult: ZFBFaceResult) {
        ALog.blobString("现场照片",zfbFaceResult.avatarBase64)
        AlipayFaceUtils.handleFaceSuccess(zfbFaceResult)
    }

    override fun onFail(commonResult: CommonResult) {
        // A null code becomes an empty string, and a null or blank msg becomes a default text.
        // shouldReInitSdk then decides from both whether handleFaceFailed should re-initialise the
        // SDK.
        val code = commonResult.code.orEmpty()
        val msg = commonResult.msg?.takeIf { it.isNotBlank() } ?: "识别失败"
        val shouldReInit = AlipayFaceUtils.shouldReInitSdk(code, msg)
        // The photo is logged only when data is a ZFBScanFaceResult. Null or other data skips
        // logging.
        if (commonResult.data is ZFBScanFaceResult){
           val result =  commonResult.data as ZFBScanFaceResult
            ALog.blobString("错误现场照片", result.avatarBase64)
        }
        AlipayFaceUtils.handleFaceFailed(msg, shouldReInit)
    }


}
