/*
 * Implements BPaaSCallback with empty bodies for calls whose events and responses need no
 * handling, so both methods return at once.
 */
package com.evnedor.pbsh;

import android.os.Bundle;

import com.alipay.iot.bpaas.api.service.BPaaSCallback;
import com.alipay.iot.bpaas.api.service.BPaaSResponse;

/**
 * Description : 无操作回调
 */

public final class NoOpCallback implements BPaaSCallback {

    @Override
    public void onEvent(String s, String s1, Bundle bundle) {
    }

    @Override
    public void onResponse(BPaaSResponse bPaaSResponse) {

    }
}
