package com.miterix.feature.server

import com.miterix.domain.entity.FaceCompareModel

/**
 * 本地人脸服务：[LocalFaceHttpServer] 收到请求后交给它处理，每个方法返回写回给调用方的 JSON 文本。
 */
interface FaceDetectService {

    /**
     * /AssistRequest：辰朔吧台请求（人脸比对、无证人脸捕捉、无证支付二维码）
     */
    fun faceDetect(requestBody: String): String

    /**
     * /face：派博人脸
     */
    fun paiboFaceDetect(paiboFacedetectReqStr: String): String

    /**
     * 辰朔人脸比对
     */
    fun chenShuoFaceDetect(faceCompareModel: FaceCompareModel): String

    /**
     * /recognize：火眼人脸
     */
    fun huoyanFaceDetect(huoyanReqDataStr: String): String

    /**
     * /getPlaceId：火眼场所编号
     */
    fun huoyanGetPlaceId(): String

    /**
     * /verifyResult：火眼开卡结果
     */
    fun verifyResult(huoyanVerifyResultReqDataStr: String): String
}
