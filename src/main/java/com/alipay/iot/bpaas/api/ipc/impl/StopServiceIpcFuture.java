/*
 * Asks the bound service to stop a BPaaS service for an app, sending parameters and extra info,
 * and completes with the returned BPaaSResponse. The IServiceCallback stub's onResponse notifies
 * the send callback before it sets the success result. Events from the service are ignored. Unlike
 * the start and invoke futures, this one keeps no attempt count.
 */
package com.alipay.iot.bpaas.api.ipc.impl;

import android.os.Bundle;
import android.os.Handler;
import android.os.IInterface;
import android.os.RemoteException;
import android.os.SystemClock;

import com.alipay.iot.bpaas.api.IBPaaSService2;
import com.alipay.iot.bpaas.api.ipc.IpcFuture;
import com.alipay.iot.bpaas.api.log.Log;
import com.alipay.iot.bpaas.api.service.BPaaSResponse;
import com.alipay.iot.bpaas.api.service.IServiceCallback;

public class StopServiceIpcFuture extends IpcFuture<BPaaSResponse> {
    /**
     * The log tag comes from the class's simple name, so it follows a rename.
     */
    private final static String TAG = StopServiceIpcFuture.class.getSimpleName();

    public final String appId;
    public final String serviceCode;
    public final Bundle params;
    public final Bundle extInfo;

    public StopServiceIpcFuture(String appId, String serviceCode, Bundle params, Bundle extInfo, Handler eventHandler, FutureListener<BPaaSResponse> listener) {
        super(null, eventHandler, listener);
        this.appId = appId;
        this.serviceCode = serviceCode;
        this.params = params;
        this.extInfo = extInfo;
    }

    public void send(IInterface interfaceObj, final SendCallback callback) throws RemoteException {
        if (interfaceObj instanceof IBPaaSService2) {
            // Final so that the reply callback can log the elapsed time.
            final long start = SystemClock.elapsedRealtime();
            ((IBPaaSService2) interfaceObj).stopBPaaSService(appId, serviceCode, params, extInfo, new IServiceCallback.Stub() {

                @Override
                public void onResponse(BPaaSResponse response) {
                    long end = SystemClock.elapsedRealtime();
                    Log.d(TAG, "send response, use time:" + (end - start));
                    if (callback != null) callback.onResponse(StopServiceIpcFuture.this);
                    setResult(createSuccessResponse(response));
                }

                // Service events are discarded, so a listener given to this future never receives
                // them.
                @Override
                public void onEvent(String s, String s1, Bundle bundle) {
                }
            });
        } else {
            // For a service of another type, stopBPaaSService is not called and only the send
            // callback is notified.
            Log.w(TAG, "invalid service:" + interfaceObj);
            if (callback != null) callback.onResponse(this);
        }
    }

}
