/*
 * Handles callbacks from the started face service. Each event payload is logged as JSON with the
 * avatar shortened. Payloads without "messageType" are treated as a final face result: they go to
 * disposeFaceResult, followed by resumeAction. A response with sub-code E69013 stops the service
 * and reports error "513".
 */
package com.evnedor.pbsh;

import android.os.Bundle;

import com.alipay.iot.bpaas.api.service.BPaaSCallback;
import com.alipay.iot.bpaas.api.service.BPaaSResponse;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Description : 刷脸服务回调
 */

public final class StartServiceCallback implements BPaaSCallback {
    public final InitFaceManager faceManager;

    public StartServiceCallback(InitFaceManager faceManager) {
        this.faceManager = faceManager;
    }

    @Override
    public void onEvent(String s, String s1, Bundle bundle) {
        // If s1 is not valid JSON, the exception is swallowed and nothing is logged, but the
        // raw-string checks after the try block still run.
        try {
            JSONObject jsonObject = new JSONObject(s1);
            if (jsonObject.has("avatarBase64")) {
                String avatarBase64 = jsonObject.getString("avatarBase64");
                // For example, a 1000-character avatar is logged as its first 5 characters plus
                // "...", while one of 30 or fewer is logged whole; s1 itself is unchanged.
                if (avatarBase64.length() > 30) {
                    jsonObject.put("avatarBase64", avatarBase64.substring(0, 5) + "...");
                }
            }
            faceManager.printLog("刷脸服务 startBPaaSService > onEvent: s=" + s + ",s1=" + jsonObject);
        } catch (JSONException e) {
        }
        // Substring test on the raw text, so any payload lacking "messageType" anywhere counts as
        // a final result.
        if (!s1.contains("messageType")) {
            faceManager.disposeFaceResult(s1);
            faceManager.resumeAction();
        } else if (!s1.contains("avatarBase64")) {
            faceManager.printLog("startBPaaSService >  onEvent else : s=" + s + ",s1=" + s1);
        }
    }

    @Override
    public void onResponse(BPaaSResponse bPaaSResponse) {
        if (bPaaSResponse.getSubCode().equals("E69013")) {
            faceManager.stopFaceService();
            faceManager.sendFaceErrorHandlerMessage("513", "刷脸失败:E69013", "");
        }
    }
}
