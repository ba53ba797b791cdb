// Stand-in for the Alipay IoT BPaaS client SDK (com.alipay.iot.bpaas.api; vendor AAR, on no public registry): the entry point apps call; it creates one BPaaSApiImpl on init and passes every call to it.
package com.alipay.iot.bpaas.api;

import android.content.Context;
import android.os.Bundle;

import com.alipay.iot.bpaas.api.app.AppInfo;
import com.alipay.iot.bpaas.api.ipc.IpcFuture;
import com.alipay.iot.bpaas.api.service.BPaaSCallback;
import com.alipay.iot.bpaas.api.service.BPaaSResponse;
import com.alipay.iot.bpaas.api.service.impl.BPaaSApiImpl;

import java.util.Map;

public class BPaaSApi {
    private static BPaaSApi instance;
    private BPaaSApiImpl impl;

    private BPaaSApi() {
    }

    public static synchronized BPaaSApi getInstance() {
        if (instance == null) {
            instance = new BPaaSApi();
        }
        return instance;
    }

    /** params "timeout": ms to wait for the service's answer (default 120 s). */
    public void init(Context context, String appId, String appVersion, Bundle params, BPaaSInitCallback callback) {
        BPaaSApiImpl api;
        synchronized (this) {
            if (impl == null) {
                impl = new BPaaSApiImpl(context);
            }
            api = impl;
        }
        long timeout = params != null ? params.getLong("timeout", IpcFuture.DEFAULT_TIMEOUT) : IpcFuture.DEFAULT_TIMEOUT;
        api.init(appId, new AppInfo(appId, appVersion), params, timeout, callback);
    }

    /** The new session id, or "" when the service could not be asked (the callback has the reason). */
    public String startBPaaSService(String appId, String serviceCode, Bundle params, BPaaSCallback callback) {
        BPaaSApiImpl api = api(callback);
        return api == null ? "" : api.startService(appId, serviceCode, params, callback);
    }

    public void invoke(String appId, String serviceCode, Map<String, Object> params, String bpaasSessionId, BPaaSCallback callback) {
        BPaaSApiImpl api = api(callback);
        if (api != null) api.invoke(appId, serviceCode, params, bpaasSessionId, callback, false);
    }

    public void stopBPaaSService(String appId, String serviceCode, Bundle params, String bpaasSessionId, BPaaSCallback callback) {
        BPaaSApiImpl api = api(callback);
        if (api != null) api.stopBPaaSService(bpaasSessionId, appId, serviceCode, params, callback);
    }

    private synchronized BPaaSApiImpl api(BPaaSCallback callback) {
        if (impl == null && callback != null) {
            // not initialised: E69008, as BPaaSApiImpl answers before its channel exists
            callback.onResponse(new BPaaSResponse(BPaaSResponse.CODE_FAIL, "E69008", null, null));
        }
        return impl;
    }
}
