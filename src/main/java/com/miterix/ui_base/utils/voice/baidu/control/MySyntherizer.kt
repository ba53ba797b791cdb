package com.miterix.ui_base.utils.voice.baidu.control

import android.content.Context
import android.os.Handler
import com.baidu.tts.client.SpeechSynthesizer
import com.valvora.alogx.ALog

/**
 * 对 SpeechSynthesizer 的封装：按 InitConfig 初始化引擎，结果通过 handler 发出（what = 2 为初始化成功）
 */
open class MySyntherizer(
    protected val context: Context,
    protected val handler: Handler
) {
    protected var mSpeechSynthesizer: SpeechSynthesizer? = null

    /**
     * 同步初始化，返回是否成功；成功时向 handler 发送 INIT_SUCCESS
     */
    protected fun init(config: InitConfig): Boolean {
        val synthesizer = SpeechSynthesizer.getInstance()
        synthesizer.setContext(context)
        synthesizer.setSpeechSynthesizerListener(config.listener)
        config.appId?.let { synthesizer.setAppId(it) }
        synthesizer.setApiKey(config.appKey, config.secretKey)
        for ((key, value) in config.params) {
            if (value != null) synthesizer.setParam(key, value)
        }
        val result = synthesizer.initTts(config.ttsMode)
        if (result != 0) {
            ALog.e("【error】initTts 初始化失败 + errorCode：$result")
            sendToUiThread(INIT_FAILED, "initTts failed: $result")
            return false
        }
        mSpeechSynthesizer = synthesizer
        sendToUiThread(INIT_SUCCESS, "合成引擎初始化成功")
        return true
    }

    open fun speak(text: String): Int {
        return mSpeechSynthesizer?.speak(text) ?: SpeechSynthesizer.ERROR_NOT_INIT
    }

    open fun setParams(key: String, value: String): Int {
        return mSpeechSynthesizer?.setParam(key, value) ?: SpeechSynthesizer.ERROR_NOT_INIT
    }

    open fun stop(): Int {
        return mSpeechSynthesizer?.stop() ?: SpeechSynthesizer.ERROR_NOT_INIT
    }

    open fun release() {
        mSpeechSynthesizer?.stop()
        mSpeechSynthesizer?.release()
        mSpeechSynthesizer = null
    }

    protected fun sendToUiThread(what: Int, message: String) {
        handler.sendMessage(handler.obtainMessage(what, message))
    }

    companion object {
        const val INIT_SUCCESS = 2
        const val INIT_FAILED = 3
    }
}
