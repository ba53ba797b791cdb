/*
 * Wraps one synchronous call through IpcCaller as a future of the reply Bundle. send receives the
 * bound service and checks that the service app's SDK version supports calls. It then makes the
 * call on the current thread and completes the future with a success or failure response.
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

public class CallIpcFuture extends IpcFuture<Bundle> {
    private final IpcCaller mCaller;

    public CallIpcFuture(IpcCaller caller, Handler eventHandler, FutureListener<Bundle> listener) {
        super(null, eventHandler, listener);
        this.mCaller = caller;
    }

    public void send(IInterface interfaceObj, SendCallback callback) throws RemoteException {
        if (interfaceObj instanceof IBPaaSService2) {
            long start = SystemClock.elapsedRealtime();
            // An unsupported version fails with code 1001 without contacting the service. As on
            // the success path, the send callback is told before the result is set.
            if (!BPaaSSdkVersion.isSupportCaller()) {
                if (callback != null) {
                    callback.onResponse(this);
                }
                setResult(createFailResponse(1001, "bpaas app not support version"));
                return;
            }

            // With no caller, the success response carries a null Bundle. A RemoteException from
            // the call leaves send before any result is set.
            Bundle result = mCaller != null ? mCaller.send((IBPaaSService2) interfaceObj) : null;
            long end = SystemClock.elapsedRealtime();
            Log.i("IpcFeature", "call onSuccess, use time:" + (end - start));
            if (callback != null) callback.onResponse(this);
            setResult(createSuccessResponse(result));
        } else {
            Log.w("IpcFeature", "invalid service:" + interfaceObj);
            if (callback != null) callback.onResponse(this);
        }
    }
}
