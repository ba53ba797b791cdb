package com.miterix.ui_base.utils.voice.baidu.util

import android.content.Context
import java.io.File
import java.io.IOException

/**
 * 离线合成资源：把 assets 里的文本模型和所选发音人的声学模型复制到应用目录，给出复制后的路径
 */
class OfflineResource(context: Context, voiceType: String) {

    val textFilename: String
    val modelFilename: String

    init {
        val appContext = context.applicationContext ?: context
        val destDir = File(appContext.filesDir, "baiduTTS")
        if (!destDir.exists() && !destDir.mkdirs()) {
            throw IOException("can not create dir " + destDir.absolutePath)
        }
        val model = when (voiceType) {
            VOICE_MALE -> "bd_etts_speech_male.dat"
            VOICE_DUYY -> "bd_etts_speech_duyy.dat"
            VOICE_DUXY -> "bd_etts_speech_duxy.dat"
            VOICE_FEMALE -> "bd_etts_speech_female.dat"
            else -> throw IllegalArgumentException("voiceType must be one of F, M, Y, X: $voiceType")
        }
        textFilename = copyAssetsFile(appContext, TEXT_MODEL, destDir)
        modelFilename = copyAssetsFile(appContext, model, destDir)
    }

    /**
     * 已复制过且大小一致则不再复制
     */
    @Throws(IOException::class)
    private fun copyAssetsFile(context: Context, sourceName: String, destDir: File): String {
        val dest = File(destDir, sourceName)
        context.assets.open(sourceName).use { input ->
            val size = input.available().toLong()
            if (!dest.exists() || dest.length() != size) {
                dest.outputStream().use { input.copyTo(it) }
            }
        }
        return dest.absolutePath
    }

    companion object {
        const val VOICE_FEMALE = "F"
        const val VOICE_MALE = "M"
        const val VOICE_DUYY = "Y"
        const val VOICE_DUXY = "X"
        private const val TEXT_MODEL = "bd_etts_text.dat"
    }
}
