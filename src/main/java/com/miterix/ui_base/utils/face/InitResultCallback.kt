/*
 * Applies the face SDK's init outcome to the shared state in AlipayFaceUtils, always switching to
 * the main thread first through runOnMain. Each callback carries the generation and manager from
 * its own init attempt, so a result from an older attempt is dropped. A success is also dropped
 * unless the state is INITIALIZING and the same manager instance is still current. Failures are
 * checked against the generation only.
 */
package com.miterix.ui_base.utils.face

import android.os.SystemClock
import com.evnedor.pbsh.InitFaceManager
import com.evnedor.pbsh.bean.CommonResult
import com.evnedor.pbsh.listener.OnInitResultCallBack
import com.miterix.domain.common.config.Config
import com.miterix.shared.common.SharedConstants

class InitResultCallback(
    private val generation: Int,
    private val manager: InitFaceManager
) : OnInitResultCallBack {
    override fun onSuccess(code: Int, msg: String?, data: String?) {
        AlipayFaceUtils.runOnMain {
            // Results from an older init attempt are ignored
            if (generation != AlipayFaceUtils.initGeneration.get()) {
                AlipayFaceUtils.warn("ignore stale init success generation=$generation current=${AlipayFaceUtils.initGeneration.get()}")
                return@runOnMain
            }
            if (AlipayFaceUtils.initState != AlipayFaceUtils.InitState.INITIALIZING) {
                AlipayFaceUtils.warn("ignore init success because state=${AlipayFaceUtils.initState} generation=$generation")
                return@runOnMain
            }
            // This is an identity check (!==), so a different manager object is rejected even when
            // the generation still matches.
            if (AlipayFaceUtils.fManager == null || AlipayFaceUtils.fManager !== manager) {
                AlipayFaceUtils.warn("ignore init success because manager changed generation=$generation current=${AlipayFaceUtils.managerId()}")
                return@runOnMain
            }
            AlipayFaceUtils.clearInitTimeout()
            // A null sign is stored as an empty string, and the log line records whether it was
            // empty.
            Config.alipayFaceSDKSign = data.orEmpty()
            SharedConstants.isAlipayInit = true
            AlipayFaceUtils.isAlipayReady = true
            AlipayFaceUtils.isAlipayInitInProgress = false
            AlipayFaceUtils.initState = AlipayFaceUtils.InitState.READY
            AlipayFaceUtils.lastInitSuccessAt = SystemClock.elapsedRealtime()
            AlipayFaceUtils.log("init success code=$code msg=$msg signEmpty=${data.isNullOrEmpty()} generation=$generation manager=${AlipayFaceUtils.managerId()}")
            // Queued init requests are flushed only after every ready flag and READY are set.
            AlipayFaceUtils.flushPendingInit()
        }
    }

    override fun onFail(commonResult: CommonResult?) {
        AlipayFaceUtils.runOnMain {
            // Results from an older init attempt are ignored
            if (generation != AlipayFaceUtils.initGeneration.get()) {
                AlipayFaceUtils.warn("ignore stale init fail generation=$generation current=${AlipayFaceUtils.initGeneration.get()}")
                return@runOnMain
            }
            // Unlike onSuccess, this path does not check the state or the manager, so a failure
            // from the current generation is applied from any state.
            AlipayFaceUtils.clearInitTimeout()
            // A null or blank SDK message falls back to a fixed default text.
            val message = commonResult?.msg?.takeIf { it.isNotBlank() } ?: "支付宝人脸初始化失败"
            AlipayFaceUtils.warn("init fail msg=$message result=$commonResult generation=$generation manager=${AlipayFaceUtils.managerId()}")
            AlipayFaceUtils.resetManager("init fail")
            AlipayFaceUtils.initState = AlipayFaceUtils.InitState.FAILED
            // The state is set to FAILED before the queued requests are failed with the chosen
            // message.
            AlipayFaceUtils.failAllPendingInit(message)
        }
    }
}
