package com.miterix.ui_base.utils.face

import com.blankj.utilcode.util.FileIOUtils
import com.evnedor.pbsh.bean.ZFBFaceResult
import com.valvora.sikcore.date.TimeUtils
import com.miterix.domain.common.config.Constants
import java.io.File

/**
 * 人证比对成功后处理现场照片：打印到日志，并保存为当天的现场照片文件
 * （livePhotos/yyyy-MM-dd.txt，MQTT uploadLivePhoto 按日期取这个文件上传）。
 */
internal fun ZFBFaceResult.processFaceResult() {
    logSceneImage(this)
    if (avatarBase64.isEmpty()) return
    FileIOUtils.writeFileFromString(File(Constants.photoPath + TimeUtils.nowString("yyyy-MM-dd") + ".txt"), avatarBase64)
}
