/*
 * Callback for stopping the face service. Both an event and a response remove "keyInitBPaasServer"
 * from initResultMap, so the server counts as not initialised whichever arrives, and each is
 * logged.
 */
package com.evnedor.pbsh;

import android.os.Bundle;

import com.alipay.iot.bpaas.api.service.BPaaSCallback;
import com.alipay.iot.bpaas.api.service.BPaaSResponse;

/**
 * Description : 停止刷脸服务回调
 */
public final class StopServiceCallback implements BPaaSCallback {
    public final InitFaceManager faceManager;

    public StopServiceCallback(InitFaceManager faceManager) {
        this.faceManager = faceManager;
    }

    @Override
    public void onEvent(String s, String s1, Bundle bundle) {
        // Removing a key that is already gone does nothing, so running this in both methods is
        // harmless.
        faceManager.initResultMap.remove("keyInitBPaasServer");
        faceManager.printLog("停止刷脸服务--> onEvent: Stop BPaaSService Success!");
    }

    @Override
    public void onResponse(BPaaSResponse bPaaSResponse) {
        faceManager.printLog("停止刷脸服务--> stopBPaaSService:  onResponse : " + bPaaSResponse);
        faceManager.initResultMap.remove("keyInitBPaasServer");
    }
}
