/*
 * Holds one shared communication channel: init opens it from a config, send and setReceiver
 * forward to it, and release closes it only while it reports itself open.
 */
package com.miterix.scan

import com.valvora.comm.CommChannel
import com.valvora.comm.CommConfig
import com.valvora.comm.SikComm

object ScanHelper {
    private var commChannel: CommChannel? = null
    /**
     * Must run before send or setReceiver, because until then the safe calls make both do nothing.
     */
    fun init(config: CommConfig){
        commChannel = SikComm.open(config)
        commChannel?.open()
    }

    suspend fun send(data: ByteArray, timeoutMs: Int = 500) {
        commChannel?.send(data,timeoutMs)
    }

    fun setReceiver(onReceiver: (frame: ByteArray, type: Int, payload: Int) -> Unit) {
        commChannel?.setReceiver { frame, type, payload ->
            onReceiver.invoke(frame,type,payload)
        }
    }

    fun release() {
        if (commChannel?.isOpen == true) {
            commChannel?.close()
        }
    }

}
