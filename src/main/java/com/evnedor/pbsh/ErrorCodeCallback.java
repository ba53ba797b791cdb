/*
 * Watches BPaaS call responses for the sub-code E9004 in the result bundle. When it appears, it
 * reports a face error with code "-1" through the shared InitFaceManager and then stops the face
 * service. Events are ignored.
 */
package com.evnedor.pbsh;

import android.os.Bundle;

import com.alipay.iot.bpaas.api.service.BPaaSCallback;
import com.alipay.iot.bpaas.api.service.BPaaSResponse;

/**
 * Description : 错误码回调
 */

public final class ErrorCodeCallback implements BPaaSCallback {
    public final InitFaceManager faceManager;

    public ErrorCodeCallback(InitFaceManager faceManager) {
        this.faceManager = faceManager;
    }

    @Override
    public void onEvent(String s, String s1, Bundle bundle) {
    }

    @Override
    public void onResponse(BPaaSResponse bPaaSResponse) {
        Bundle result = bPaaSResponse.getResult();
        if (result != null) {
            String subCode = result.getString("subCode");
            // A bundle without "subCode" yields null here, so the null test comes before the
            // comparison and no error is reported.
            if (subCode != null && subCode.equals("E9004")) {
                faceManager.sendFaceErrorHandlerMessage("-1", "刷脸错误E9004", "");
                faceManager.stopFaceService();
            }
        }
    }
}
