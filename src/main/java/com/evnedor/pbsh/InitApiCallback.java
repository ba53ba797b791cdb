/*
 * Reports the result of BPaaS API initialisation to InitFaceManager. Failure logs and sends an
 * init error tagged "keyInitBPaasApi". Success marks that same key true in initResultMap and sends
 * handler message 1.
 */
package com.evnedor.pbsh;

import com.alipay.iot.bpaas.api.BPaaSInitCallback;

/**
 * Description : Api初始化结果回调
 */

public final class InitApiCallback implements BPaaSInitCallback {
    public final InitFaceManager faceManager;

    public InitApiCallback(InitFaceManager faceManager) {
        this.faceManager = faceManager;
    }

    @Override
    public void onFail(String s) {
        faceManager.printLog("BPass Api初始化失败:" + s);
        faceManager.sendInitErrorHandlerMessage(-1, "BPass Api初始化失败:" + s, s, "keyInitBPaasApi");
    }

    @Override
    public void onSuccess() {
        faceManager.printLog("BPass Api初始化成功");
        faceManager.initResultMap.put("keyInitBPaasApi", true);
        faceManager.sendHandlerMessage(1, null);
    }
}
