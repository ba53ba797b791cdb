/*
 * Handles a face image returned by recognition. If the fragment is gone, it ends the action and
 * shows an error. Otherwise it stores the photo, watermarked when configured, and runs the face
 * check.
 */
package com.miterix.selfopencard.features.open_card_manual

import com.valvora.alogx.ALog
import com.miterix.domain.entity.MainDataModel
import com.miterix.shared.utils.ImageUtils
import kotlinx.coroutines.delay

suspend fun NoCardOpenFragment.handleFaceResult(image: String) {
    // 关键检查：Fragment是否存活
    if (!isFragmentAlive()) {
        ALog.i("支付宝回调返回时页面已关闭，忽略 success 回调")
        finishAction("fragment dead on face success")
        showCommonErrorDialog("识别失败，请重新识别")
        return
    }
    // Suspends for 500 ms before storing the photo, without blocking the thread.
    delay(500)
    // A watermark is added only when the config value equals the string "0". A missing config
    // leaves the image unchanged.
    viewModel.updateLivePhoto(if ("0" == MainDataModel.mainData.machineConfModel?.accountSafeSet?.isWatermarkOn) {
         ImageUtils.addWatermarkToBase64(image, viewModel.userInfo().openCardCertMode?.watermarkText ?: "")
    }else {
        image
    })
    checkData {
        checkFaceDetectResult()
    }

}
