/*
 * Holds one service request as a Runnable: an Android Context, the API, app id, service code, a
 * private copy of the parameter map and a callback. run() logs the request, turns the map into a
 * Bundle and hands it to the API's startService. clear() drops every reference under a class-wide
 * lock, and any later run() then does nothing because the API is null. bundleToString renders a
 * Bundle as "{key=value,...}" text.
 */
package com.alipay.iot.app.booth.module;

import android.content.Context;
import android.os.Bundle;

import com.alipay.iot.bpaas.api.log.Log;
import com.alipay.iot.bpaas.api.service.BPaaSCallback;
import com.alipay.iot.bpaas.api.service.IBPaaSApi;
import com.alipay.iot.bpaas.api.utils.BPaaSUtils;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

public class BoothTask implements Runnable {
    protected String TAG = this.getClass().getSimpleName();
    protected IBPaaSApi bPaaSApiImpl;
    protected Context context;
    protected String appId;
    protected String serviceCode;
    /**
     * Starts empty and only gains entries in the constructor; clear() empties it again.
     */
    protected Map<String, Object> params = new HashMap<String, Object>();
    protected BPaaSCallback callback;

    public BoothTask(Context context, IBPaaSApi bPaaSApiImpl, String appId, String serviceCode,
            Map<String, Object> params, BPaaSCallback callback) {
        this.context = context;
        this.bPaaSApiImpl = bPaaSApiImpl;
        this.appId = appId;
        this.serviceCode = serviceCode;
        if (params != null) {
            this.params.putAll(params);
        }
        this.callback = callback;
    }

    public static String bundleToString(Bundle bundle) {
        if (bundle == null) {
            return null;
        }

        StringBuilder b = new StringBuilder(123);
        b.append('{');
        for (String key : bundle.keySet()) {
            // The opening brace alone has length one, so the comma goes in only before the second
            // and later entries.
            if (b.length() > 1) {
                b.append(',');
            }
            Object v = bundle.get(key);
            if (v instanceof String[]) {
                v = Arrays.asList((String[]) v);
            }
            b.append(key).append('=').append(v);
        }
        b.append('}');
        return b.toString();
    }

    public void clear() {
        // The lock is the class object, so clear() calls on all instances serialize with each
        // other, while run() takes no lock.
        synchronized (BoothTask.class) {
            context = null;
            bPaaSApiImpl = null;
            appId = null;
            serviceCode = null;
            params.clear();
            callback = null;
        }
    }

    @Override
    public void run() {
        Log.i(TAG, "[run] bPaaSApiImpl=" + bPaaSApiImpl + ",params=" + params);
        // A local copy keeps the null check valid even if clear() runs on another thread just
        // after it.
        IBPaaSApi api = bPaaSApiImpl;
        if (api != null) {
            api.startService(appId, serviceCode, BPaaSUtils.map2Bundle(params), callback);
        }
    }
}
