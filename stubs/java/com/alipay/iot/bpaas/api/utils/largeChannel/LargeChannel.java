// Stand-in for the Alipay IoT BPaaS client SDK (com.alipay.iot.bpaas.api; vendor AAR, on no public registry): the channel for large data of a session (camera frames). The stand-in service sends none, so read only hands the data that came with the opening event on to the callback, as event 10001, until stop().
package com.alipay.iot.bpaas.api.utils.largeChannel;

import android.os.Bundle;

import com.alipay.iot.bpaas.api.service.BPaaSCallback;

public class LargeChannel {
    private final String sessionId;
    private volatile boolean stopped;

    public LargeChannel(String sessionId) {
        this.sessionId = sessionId;
    }

    public void read(Bundle extInfo, BPaaSCallback callback) {
        if (!stopped && callback != null) {
            callback.onEvent(sessionId, "10001", extInfo);
        }
    }

    public void stop() {
        stopped = true;
    }
}
