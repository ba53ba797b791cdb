/*
 * Sends the init request and its extra info to the bound service, and completes the future with no
 * value once the service answers. The answer comes through an IInitCallback stub. Its onSuccess or
 * onFail first notifies the send callback and then sets a success or failure response. The timeout
 * given to the constructor is applied through setTimeoutDuration before any send.
 */
package com.alipay.iot.bpaas.api.ipc.impl;

import android.os.Bundle;
import android.os.Handler;
import android.os.IInterface;
import android.os.RemoteException;
import android.os.SystemClock;

import com.alipay.iot.bpaas.api.BPaaSInitCallback;
import com.alipay.iot.bpaas.api.IBPaaSService2;
import com.alipay.iot.bpaas.api.ipc.IpcFuture;
import com.alipay.iot.bpaas.api.log.Log;
import com.alipay.iot.bpaas.api.service.IInitCallback;

public class InitIpcFuture extends IpcFuture<Void> {
    private final Bundle mExtInfo;
    private final BPaaSInitCallback mCallback;

    public InitIpcFuture(final Bundle extInfo, long timeout, Handler eventHandler, final BPaaSInitCallback callback, FutureListener<Void> listener) {
        super(null, eventHandler, listener);
        this.mExtInfo = extInfo;
        this.mCallback = callback;
        setTimeoutDuration(timeout);
    }

    public void send(IInterface interfaceObj, final SendCallback callback) throws RemoteException {
        if (interfaceObj instanceof IBPaaSService2) {
            // Final so that the anonymous callback can log the time from request to answer,
            // measured on the elapsed-realtime clock.
            final long start = SystemClock.elapsedRealtime();
            ((IBPaaSService2) interfaceObj).init(mExtInfo, new IInitCallback.Stub() {

                @Override
                public void onFail(String subCode, String message) {
                    long end = SystemClock.elapsedRealtime();
                    Log.e("IpcFeature",
                            "init onFail subCode=" + subCode + ",message=" + message + ", use time=" + (end - start));
                    if (callback != null) callback.onResponse(InitIpcFuture.this);
                    // The failure response uses code 1001 and carries subCode as its message. The
                    // message argument only reaches the log.
                    setResult(createFailResponse(1001, subCode));
                }

                @Override
                public void onSuccess() {
                    long end = SystemClock.elapsedRealtime();
                    Log.i("IpcFeature", "init onSuccess, use time:" + (end - start));
                    if (callback != null) callback.onResponse(InitIpcFuture.this);
                    setResult(createSuccessResponse(null));
                }
            }
            );
        } else {
            // For a service of another type, init is not sent and only the send callback is
            // notified.
            Log.w("IpcFeature", "invalid service:" + interfaceObj);
            if (callback != null) callback.onResponse(this);
        }
    }
}
