/*
 * Holds one comparison result, created through failed() or success(); each instance reads the
 * machine id when it is built and falls back to an empty string.
 */
package com.miterix.domain.entity

import com.miterix.domain.utils.sdk.GlobalSDK

/**
 * 比对完成返回数据
 */
class PaiboFaceDetectRsp {
    //	"success": true,//是否成功，true–成功，false–失败
    var success: Boolean = false
    //	"Code": 0,//错误码
    var Code = 100
    //	"LivePhoto": "",//人像照片
    var LivePhoto: String = ""
    //	"SerialNo": uuid//设备唯一识别码
    var SerialNo: String = GlobalSDK.sdkUtils.getMachineId() ?: ""

    companion object {
        @JvmStatic
        fun failed(): PaiboFaceDetectRsp {
            return PaiboFaceDetectRsp()
        }

        @JvmStatic
        fun success(livePhoto: String): PaiboFaceDetectRsp {
            return PaiboFaceDetectRsp().apply {
                LivePhoto = livePhoto
                success = true
            }
        }
    }
}
