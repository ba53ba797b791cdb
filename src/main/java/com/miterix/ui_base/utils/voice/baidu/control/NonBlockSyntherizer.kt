package com.miterix.ui_base.utils.voice.baidu.control

import android.content.Context
import android.os.Handler
import android.os.HandlerThread
import android.os.Looper
import android.os.Message

/**
 * 在独立线程上初始化和调用合成引擎，调用方不阻塞；初始化结果仍经 handler 发回
 */
class NonBlockSyntherizer(context: Context, initConfig: InitConfig, mainHandler: Handler) :
    MySyntherizer(context, mainHandler) {

    private val hThread = HandlerThread("NonBlockSyntherizer-thread").apply { start() }
    private val tHandler: Handler = object : Handler(hThread.looper) {
        override fun handleMessage(msg: Message) {
            when (msg.what) {
                INIT -> init(msg.obj as InitConfig)
                RELEASE -> {
                    super@NonBlockSyntherizer.release()
                    hThread.quitSafely()
                }
            }
        }
    }

    init {
        tHandler.sendMessage(tHandler.obtainMessage(INIT, initConfig))
    }

    override fun release() {
        tHandler.sendEmptyMessage(RELEASE)
    }

    companion object {
        private const val INIT = 1
        private const val RELEASE = 11
    }
}
