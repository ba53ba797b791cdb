/*
 * Asks the bound service to start a BPaaS service for an app, with its app info and parameters,
 * and completes with the returned BPaaSResponse. send counts each attempt and passes an
 * IServiceCallback stub to the service. The stub's onResponse notifies the send callback and then
 * sets the success result, and its onEvent forwards service events to the future's listener. Of
 * the futures here, only this one passes a tag on to IpcFuture.
 */
package com.alipay.iot.bpaas.api.ipc.impl;

import android.os.Bundle;
import android.os.Handler;
import android.os.IInterface;
import android.os.RemoteException;
import android.os.SystemClock;

import com.alipay.iot.bpaas.api.IBPaaSService2;
import com.alipay.iot.bpaas.api.app.AppInfo;
import com.alipay.iot.bpaas.api.ipc.IpcFuture;
import com.alipay.iot.bpaas.api.log.Log;
import com.alipay.iot.bpaas.api.service.BPaaSResponse;
import com.alipay.iot.bpaas.api.service.IServiceCallback;

public class StartServiceIpcFuture extends IpcFuture<BPaaSResponse> {
    public final String appId;
    public final String serviceCode;
    public final Bundle params;
    public final AppInfo appInfo;
    /**
     * Raised once for each send to a valid service, so it shows how many times this future has
     * been sent.
     */
    public int requestCount;

    public StartServiceIpcFuture(String appId, String serviceCode, AppInfo appInfo, Bundle params, String tag, Handler eventHandler, FutureListener<BPaaSResponse> listener) {
        super(tag, eventHandler, listener);
        this.appId = appId;
        this.serviceCode = serviceCode;
        this.params = params;
        this.appInfo = appInfo;
    }

    public void send(IInterface interfaceObj, SendCallback callback) throws RemoteException {
        if (interfaceObj instanceof IBPaaSService2) {
            requestCount++;
            // Final so that the reply callback can log the elapsed time.
            final long start = SystemClock.elapsedRealtime();
            ((IBPaaSService2) interfaceObj).startService(appId, serviceCode, appInfo, params, new IServiceCallback.Stub() {
                @Override
                public void onResponse(BPaaSResponse response) {
                    long end = SystemClock.elapsedRealtime();
                    Log.d("IpcFeature", "send response, use time:" + (end - start));
                    if (callback != null) callback.onResponse(StartServiceIpcFuture.this);
                    // Whatever the response holds, it is wrapped as a success.
                    setResult(createSuccessResponse(response));
                }

                @Override
                public void onEvent(String event, String data, Bundle extInfo) {
                    // Events neither complete the future nor reach the send callback.
                    if (mListener != null)
                        mListener.onEvent(event, data, extInfo);
                }
            });
        } else {
            // For a service of another type, startService is not called and only the send callback
            // is notified.
            Log.w("IpcFeature", "invalid service:" + interfaceObj);
            if (callback != null) callback.onResponse(this);
        }
    }
}
