package com.miterix.ui_base.utils.voice.baidu.util

import android.content.Context
import android.os.Handler
import com.miterix.ui_base.utils.voice.baidu.control.InitConfig
import com.baidu.tts.client.SpeechSynthesizer
import java.io.File

/**
 * 检查合成配置（鉴权信息、离线资源文件），结果以 what = 100、obj = 本对象 发给 handler，
 * 再由 obtainDebugMessage() 取出文字说明
 */
class AutoCheck private constructor(private val context: Context) {

    private val messages = mutableListOf<String>()

    fun check(initConfig: InitConfig, handler: Handler) {
        Thread({
            synchronized(this) {
                messages.clear()
                if (initConfig.sn.isNullOrEmpty() && initConfig.appId.isNullOrEmpty()) {
                    messages.add("【错误】appId 与 sn 均为空")
                }
                if (initConfig.appKey.isNullOrEmpty() || initConfig.secretKey.isNullOrEmpty()) {
                    messages.add("【警告】appKey 或 secretKey 为空")
                }
                for (key in listOf(
                    SpeechSynthesizer.PARAM_TTS_TEXT_MODEL_FILE,
                    SpeechSynthesizer.PARAM_TTS_SPEECH_MODEL_FILE
                )) {
                    val path = initConfig.params[key]
                    if (path.isNullOrEmpty() || !File(path).canRead()) {
                        messages.add("【错误】离线资源文件不可读：$key = $path")
                    }
                }
                if (messages.isEmpty()) messages.add("【正常】配置检查通过")
            }
            handler.sendMessage(handler.obtainMessage(100, this))
        }, "AutoCheck").start()
    }

    @Synchronized
    fun obtainDebugMessage(): String = messages.joinToString("\n")

    companion object {
        @Volatile
        private var instance: AutoCheck? = null

        fun getInstance(context: Context): AutoCheck =
            instance ?: synchronized(AutoCheck::class.java) {
                instance ?: AutoCheck(context.applicationContext ?: context).also { instance = it }
            }
    }
}
