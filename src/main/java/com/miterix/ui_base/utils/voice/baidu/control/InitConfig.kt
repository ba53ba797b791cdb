package com.miterix.ui_base.utils.voice.baidu.control

import com.baidu.tts.client.SpeechSynthesizerListener
import com.baidu.tts.client.TtsMode

/**
 * 合成引擎初始化参数：鉴权信息、合成模式、合成参数和回调
 */
class InitConfig(
    val appId: String?,
    val appKey: String?,
    val secretKey: String?,
    val sn: String?,
    val ttsMode: TtsMode,
    val params: Map<String, String?>,
    val listener: SpeechSynthesizerListener
)
