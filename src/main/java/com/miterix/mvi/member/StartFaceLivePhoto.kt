/*
 * Logs, turns the Base64 face photo into a photo via prepareFaceLivePhoto, stores it with
 * updateLivePhoto, then calls onSuccess.
 */
package com.miterix.mvi.member

import com.valvora.alogx.ALog

// 人脸识别完成，准备现场照片
internal suspend fun MemberViewModel.startFaceLivePhoto(
    facePhotoBase64: String,
    onSuccess: () -> Unit
) {
    ALog.i("人脸完成，准备现场照片")
    val photo = prepareFaceLivePhoto(
        facePhotoBase64
    )
    updateLivePhoto(photo)
    onSuccess.invoke()
}
