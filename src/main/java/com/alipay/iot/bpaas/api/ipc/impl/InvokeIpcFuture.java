/*
 * Carries one invoke request (app id, service code, app info and extra info) to the bound service
 * and completes with the BPaaSResponse it returns. The IServiceCallback stub handles two kinds of
 * reply. onResponse notifies the send callback and then sets the success result. onEvent passes
 * each service event straight to the future's listener.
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

public class InvokeIpcFuture extends IpcFuture<BPaaSResponse> {
    public final String appId;
    public final String serviceCode;
    public final Bundle extInfo;
    public final AppInfo appInfo;
    /**
     * Raised once for each send to a valid service, so it shows how many times this future has
     * been sent.
     */
    public int requestCount;

    public InvokeIpcFuture(String appId, String serviceCode, AppInfo appInfo, Bundle extInfo, Handler eventHandler, FutureListener<BPaaSResponse> listener) {
        super(null, eventHandler, listener);
        this.appId = appId;
        this.serviceCode = serviceCode;
        this.extInfo = extInfo;
        this.appInfo = appInfo;
    }

    public void send(IInterface interfaceObj, SendCallback callback) throws RemoteException {
        if (interfaceObj instanceof IBPaaSService2) {
            requestCount++;
            // Final so that the reply callback can log the elapsed time.
            final long start = SystemClock.elapsedRealtime();
            ((IBPaaSService2) interfaceObj).invoke(appId, serviceCode, appInfo, extInfo, new IServiceCallback.Stub() {
                @Override
                public void onResponse(BPaaSResponse response) {
                    long end = SystemClock.elapsedRealtime();
                    Log.d("IpcFeature", "send response, use time:" + (end - start));
                    if (callback != null) callback.onResponse(InvokeIpcFuture.this);
                    // Any BPaaSResponse, whatever it holds, is wrapped as a success response.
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
            // For a service of another type, invoke is not sent and only the send callback is
            // notified.
            Log.w("IpcFeature", "invalid service:" + interfaceObj);
            if (callback != null) callback.onResponse(this);
        }
    }
}
