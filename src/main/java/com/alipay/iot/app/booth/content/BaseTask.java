/*
 * Packages a single service request (app id, service code, parameters, callback) as a Runnable
 * that, when run, converts the parameter map to a Bundle and passes everything to the supplied
 * API's startService. The constructor copies the caller's map, so later edits to it do not reach
 * the task. Once clear() nulls the API reference, run() skips the call.
 */
package com.alipay.iot.app.booth.content;

import android.os.Bundle;

import com.alipay.iot.bpaas.api.log.Log;
import com.alipay.iot.bpaas.api.service.BPaaSCallback;
import com.alipay.iot.bpaas.api.service.IBPaaSApi;
import com.alipay.iot.bpaas.api.utils.BPaaSUtils;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

public class BaseTask implements Runnable {
    protected String TAG = this.getClass().getSimpleName();
    protected IBPaaSApi bPaaSApiImpl;
    protected String appId;
    protected String serviceCode;
    /**
     * Never null; a null constructor argument just leaves it empty.
     */
    protected Map<String, Object> params = new HashMap<String, Object>();
    protected BPaaSCallback callback;

    public BaseTask(IBPaaSApi bPaaSApiImpl, String appId, String serviceCode, Map<String, Object> params,
            BPaaSCallback callback) {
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
            // A length above one means an entry already follows the brace, so keys a and b give
            // "{a=1,b=2}".
            if (b.length() > 1) {
                b.append(',');
            }
            Object v = bundle.get(key);
            // String arrays become a list so their elements print rather than the array's
            // identity.
            if (v instanceof String[]) {
                v = Arrays.asList((String[]) v);
            }
            b.append(key).append('=').append(v);
        }
        b.append('}');
        return b.toString();
    }

    public void clear() {
        synchronized (BaseTask.class) {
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
        // Reads the field once so the null check and the call use the same reference.
        IBPaaSApi api = bPaaSApiImpl;
        if (api != null) {
            api.startService(appId, serviceCode, BPaaSUtils.map2Bundle(params), callback);
        }
    }
}
