/*
 * Wraps an offline text-to-speech synthesizer as a process-wide singleton and also plays a short
 * scan sound through MediaPlayer. init reads the SN from Config and, when one is present, starts a
 * background thread in which initialTts builds an InitConfig (getParams, then
 * createOfflineResource) and creates a NonBlockSyntherizer. A main-looper handler sets
 * isInitialized once the synthesizer reports ready. speech, stopSpeech and release queue their
 * synthesizer calls on one single-thread executor, so those calls run in the order they were made.
 * The synthesizer listener forwards speech start and finish events to the registered
 * OnPlayListener.
 */
package com.miterix.ui_base.utils.voice

import android.media.MediaPlayer
import android.os.Handler
import android.os.Looper
import android.os.Message
import com.baidu.tts.chainofresponsibility.logger.LoggerProxy
import com.baidu.tts.client.SpeechError
import com.baidu.tts.client.SpeechSynthesizer
import com.baidu.tts.client.SpeechSynthesizerListener
import com.baidu.tts.client.TtsMode
import com.blankj.utilcode.util.StringUtils
import com.valvora.alogx.ALog
import com.valvora.sikcore.SIKCore
import com.valvora.sikcore.thread.ThreadUtils
import com.miterix.domain.common.config.Config
import com.miterix.service.GlobalService
import com.miterix.ui_base.R
import com.miterix.ui_base.utils.voice.baidu.control.InitConfig
import com.miterix.ui_base.utils.voice.baidu.control.MySyntherizer
import com.miterix.ui_base.utils.voice.baidu.control.NonBlockSyntherizer
import com.miterix.ui_base.utils.voice.baidu.util.AutoCheck
import com.miterix.ui_base.utils.voice.baidu.util.OfflineResource
import java.io.IOException
import java.util.HashMap
import java.util.concurrent.Executors

class VoiceUtil {

    companion object {
        private var mInstance: VoiceUtil? = null
        /**
         * Double-checked locking: the instance is created on the first call, and later calls
         * return that same object.
         */
        fun getInstance(): VoiceUtil {
                if (mInstance == null) {
                    synchronized(VoiceUtil::class.java) {
                        if (mInstance == null) {
                            mInstance = VoiceUtil()
                        }
                    }
                }
                return mInstance!!
            }
    }

    /**
     * Holds the player made by the latest playScan call; each call replaces it.
     */
    private var mediaPlayer: MediaPlayer? = null
    private var onPlayListener: OnPlayListener? = null

    /**
     * Set to true only by the synthesizer's main-thread handler and cleared by release; it is
     * volatile so speech, called from other threads, sees the change.
     */
    @Volatile
    var isInitialized = false
        get() = field
        private set

    /**
     * Set by speech and cleared by stopSpeech, release or a failed speak; nothing in this class
     * clears it when an utterance finishes normally.
     */
    @Volatile
    var isSpeeching = false
        get() = field
        private set

    /**
     * A single daemon thread runs every queued synthesizer call in submission order, so a stop
     * queued after a speak runs after that speak.
     */
    private val speechExecutor = Executors.newSingleThreadExecutor { runnable ->
        Thread(runnable, "bd-tts-speech").apply { isDaemon = true }
    }

    /**
     * True while the init thread is running; that thread's finally block resets it whether
     * initialization succeeds or fails.
     */
    @Volatile
    private var initializing = false

    interface OnPlayListener {
        fun playStart()
        fun playOver()
    }

    protected var appId: String? = null
    protected var appKey: String? = null
    protected var secretKey: String? = null
    protected var sn: String? = null
    protected var ttsMode = TtsMode.OFFLINE

    protected var synthesizer: MySyntherizer? = null

    fun init() {
        ALog.i("开始初始化合成对象")
        if (isInitialized || initializing) {
            ALog.i("语音合成已初始化或正在初始化，跳过本次 init")
            return
        }
        appId = "YOUR_APP_ID"
        appKey = "YOUR_APP_KEY"
        secretKey = "YOUR_SECRET_KEY"
        sn = Config.voiceSN
        ALog.d(sn.toString())
        // With no SN, only a server query is issued here and no init thread starts, so init has to
        // be called again once an SN exists.
        if (StringUtils.isEmpty(sn)) {
            // 没有 SN 时先向服务端查询
            ThreadUtils.runOnIO {
                GlobalService.queryService.getBaiduVoiceSN()
            }
        } else {
            startInitInBackground()
        }
    }

    private fun startInitInBackground() {
        if (isInitialized || initializing) return
        initializing = true
        Thread(Runnable {
            try {
                // Errors are logged and swallowed, including an IOException from preparing offline
                // resources; isInitialized then stays false and speech keeps ignoring requests.
                initialTts()
            } catch (e: Throwable) {
                ALog.e("百度语音合成初始化失败: " + e.message)
            } finally {
                initializing = false
            }
        }, "bd-tts-init").start()
    }

    /**
     * init overwrites sn from Config.voiceSN, so a value set here survives only until the next
     * init. Returns this so calls can be chained.
     */
    fun setSN(sn: String?): VoiceUtil {
        this.sn = sn
        return this
    }

    @Throws(IOException::class)
    fun initialTts() {
        LoggerProxy.printable(true)
        // Only speech start and finish are forwarded. onPlayListener is read when each callback
        // fires, so a listener set after init still receives events.
        val listener: SpeechSynthesizerListener = object : SpeechSynthesizerListener {
            override fun onSynthesizeStart(utteranceId: String) {}
            override fun onSynthesizeDataArrived(
                utteranceId: String,
                bytes: ByteArray,
                i: Int,
                i1: Int
            ) {
            }

            override fun onSynthesizeFinish(utteranceId: String) {}
            override fun onSpeechStart(utteranceId: String) {
                onPlayListener?.playStart()
            }

            override fun onSpeechProgressChanged(s: String, i: Int) {}
            override fun onSpeechFinish(s: String) {
                onPlayListener?.playOver()
            }

            override fun onError(s: String, speechError: SpeechError) {}
        }
        synthesizer = NonBlockSyntherizer(
            SIKCore.application,
            getInitConfig(listener),
            object : Handler(Looper.getMainLooper()) {
                override
                fun handleMessage(msg: Message) {
                    ALog.i(msg.toString())
                    super.handleMessage(msg)
                    // Only messages with what equal to 2 mark the synthesizer ready; all other
                    // messages are just logged.
                    if (msg.what == 2) {
                        ALog.i("百度语音合成SDK初始化成功")
                        isInitialized = true
                    }
                }
            })
    }

    @Throws(IOException::class)
    protected fun getInitConfig(listener: SpeechSynthesizerListener): InitConfig {

        // An IOException thrown while copying resources propagates out of here and out of
        // initialTts.
        val params = getParams()

        val initConfig = InitConfig(
            appId,
            appKey,
            secretKey,
            sn,
            ttsMode,
            params,
            listener
        )

        // AutoCheck 检查配置并输出调试信息
        val mainLooper = Looper.getMainLooper()
        // The check results are only logged; initConfig is returned whatever the check reports.
        AutoCheck.getInstance(SIKCore.application)
            .check(initConfig, object : Handler(mainLooper) {
                override fun handleMessage(msg: Message) {
                    // Messages with what equal to 100 carry the AutoCheck in obj, and it is locked
                    // while its debug message is read.
                    if (msg.what == 100) {
                        val autoCheck = msg.obj as AutoCheck
                        synchronized(autoCheck) {
                            val message = autoCheck.obtainDebugMessage()
                            ALog.i(message)
                        }
                    }
                }
            })
        return initConfig
    }

    /**
     * 合成的参数，可以初始化时填写，也可以在合成前设置。
     */
    @Throws(IOException::class)
    protected fun getParams(): MutableMap<String, String?> {
        val params: MutableMap<String, String?> = HashMap()

        // 发音人
        params[SpeechSynthesizer.PARAM_SPEAKER] = "0"
        // 音量
        params[SpeechSynthesizer.PARAM_VOLUME] = "15"
        // 语调
        params[SpeechSynthesizer.PARAM_PITCH] = "5"
        params[SpeechSynthesizer.PARAM_AUTH_SN] = sn
        // offlineVoice chooses which voice's text and model files are prepared for offline
        // synthesis.
        val offlineResource = createOfflineResource(offlineVoice!!)
        // 离线资源文件，从assets目录中复制到临时目录
        params[SpeechSynthesizer.PARAM_TTS_TEXT_MODEL_FILE] = offlineResource.textFilename
        params[SpeechSynthesizer.PARAM_TTS_SPEECH_MODEL_FILE] = offlineResource.modelFilename
        return params
    }

    // 离线发音选择，用于离线合成时使用
    protected var offlineVoice = "F"

    @Throws(IOException::class)
    protected fun createOfflineResource(voiceType: String): OfflineResource {
        try {
            // Rethrows after logging, so initialization stops instead of continuing without model
            // files.
            return OfflineResource(SIKCore.application, voiceType)
        } catch (e: IOException) {
            e.printStackTrace()
            ALog.e("【error】:copy files from assets failed. " + e.message)
            throw e
        }
    }

    fun setOnPlayListener(onPlayListener: OnPlayListener?) {
        this.onPlayListener = onPlayListener
    }

    fun speech(msg: String, speed: String) {
        // Requests made before initialization completes are dropped, not queued.
        if (!isInitialized) {
            ALog.i("语音合成SDK未初始化完成")
            return
        }
        // Set before the task is queued, so callers see the busy state immediately.
        isSpeeching = true
        speechExecutor.execute {
            try {
                // The speed is set before each speak call, so every utterance uses the speed
                // passed with it.
                synthesizer?.setParams(SpeechSynthesizer.PARAM_SPEED, speed)
                synthesizer?.speak(msg)
            } catch (e: Throwable) {
                isSpeeching = false
                ALog.e("语音播报失败: " + e.message)
            }
        }
    }

    fun stopSpeech() {
        // The flag clears at once, but the stop runs only after any speak tasks queued earlier.
        isSpeeching = false
        speechExecutor.execute {
            try {
                synthesizer?.stop()
            } catch (e: Throwable) {
                ALog.e("停止语音播报失败: " + e.message)
            }
        }
    }

    fun release() {
        // Both flags clear immediately, so new speech calls return early. The release runs after
        // pending tasks, and synthesizer is nulled in finally, so calls queued later do nothing
        // through their ?. calls.
        isInitialized = false
        isSpeeching = false
        speechExecutor.execute {
            try {
                synthesizer?.release()
            } catch (e: Throwable) {
                ALog.e("释放语音合成失败: " + e.message)
            } finally {
                synthesizer = null
            }
        }
    }

    /**
     * 播放扫码音
     */
    fun playScan() {
        // Creates a new player on every call. The completion listener releases it after one play,
        // and the ?. calls skip the remaining steps when create returns null.
        mediaPlayer = MediaPlayer.create(SIKCore.application, R.raw.scan_hint_voice)
        mediaPlayer?.isLooping = false
        mediaPlayer?.setOnCompletionListener { mp ->
            mp.release()
        }
        mediaPlayer?.start()
    }


}
