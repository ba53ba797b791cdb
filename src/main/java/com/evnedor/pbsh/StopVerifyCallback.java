/*
 * Callback for stopping verification. Events are only logged with both string arguments, and
 * responses are ignored, so no InitFaceManager state changes here.
 */
package com.evnedor.pbsh;

import android.os.Bundle;

import com.alipay.iot.bpaas.api.service.BPaaSCallback;
import com.alipay.iot.bpaas.api.service.BPaaSResponse;

/**
 * Description : 停止刷脸回调
 */

public final class StopVerifyCallback implements BPaaSCallback {
    public final InitFaceManager faceManager;

    public StopVerifyCallback(InitFaceManager faceManager) {
        this.faceManager = faceManager;
    }

    @Override
    public void onEvent(String s, String s1, Bundle bundle) {
        faceManager.printLog("调用停止验证 onEvent invoke > 停止验证 onEvent : s:" + s + ",s1:" + s1);
    }

    @Override
    public void onResponse(BPaaSResponse bPaaSResponse) {
    }
}
