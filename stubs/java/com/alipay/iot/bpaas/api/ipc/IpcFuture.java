// Stand-in for the Alipay IoT BPaaS client SDK (com.alipay.iot.bpaas.api; vendor AAR, on no public registry): one request to the BPaaS service. Subclasses send it; the first result (or the timeout, when one is set) is handed to the listener on the event handler's thread. reset() makes it ready to be sent again.
package com.alipay.iot.bpaas.api.ipc;

import android.os.Bundle;
import android.os.Handler;
import android.os.IInterface;
import android.os.RemoteException;

public abstract class IpcFuture<T> {
    public static final long DEFAULT_TIMEOUT = 120000L;

    public interface FutureListener<T> {
        void onEvent(String bpaasSessionId, String event, Bundle extendInfo);

        void onResult(IpcFuture<T> future);

        void onTimeout(IpcFuture<T> future);
    }

    public interface SendCallback {
        /** the service has answered the request */
        void onResponse(IpcFuture<?> future);
    }

    protected final String mTag;
    protected final Handler mEventHandler;
    protected final FutureListener<T> mListener;

    private IpcResponse<T> mResult;
    private boolean mDone;
    private long mTimeout = DEFAULT_TIMEOUT;
    private final Runnable mTimeoutTask = this::onTimeoutReached;

    public IpcFuture(String tag, Handler eventHandler, FutureListener<T> listener) {
        this.mTag = tag;
        this.mEventHandler = eventHandler;
        this.mListener = listener;
    }

    public abstract void send(IInterface interfaceObj, SendCallback callback) throws RemoteException;

    /** the session id a started service is known by, else null */
    public String getTag() {
        return mTag;
    }

    public synchronized IpcResponse<T> getResult() {
        return mResult;
    }

    public synchronized boolean isDone() {
        return mDone;
    }

    /** milliseconds; 0 or less: no timeout */
    public synchronized void setTimeoutDuration(long timeout) {
        mTimeout = timeout;
    }

    public void startTimeoutTimer() {
        long timeout;
        synchronized (this) {
            timeout = mTimeout;
        }
        if (mEventHandler == null) {
            return;
        }
        mEventHandler.removeCallbacks(mTimeoutTask);
        if (timeout > 0) {
            mEventHandler.postDelayed(mTimeoutTask, timeout);
        }
    }

    public void setResult(IpcResponse<T> result) {
        synchronized (this) {
            if (mDone) {
                return;
            }
            mDone = true;
            mResult = result;
        }
        if (mEventHandler != null) {
            mEventHandler.removeCallbacks(mTimeoutTask);
        }
        dispatch(() -> {
            if (mListener != null) mListener.onResult(this);
        });
    }

    public synchronized void reset() {
        mDone = false;
        mResult = null;
    }

    public IpcResponse<T> createSuccessResponse(T result) {
        IpcResponse<T> response = new IpcResponse<>();
        response.success = true;
        response.errCode = 1000;
        response.result = result;
        return response;
    }

    public IpcResponse<T> createFailResponse(int errCode, String subCode) {
        IpcResponse<T> response = new IpcResponse<>();
        response.success = false;
        response.errCode = errCode;
        response.subCode = subCode;
        return response;
    }

    private void onTimeoutReached() {
        synchronized (this) {
            if (mDone) {
                return;
            }
            mDone = true;
        }
        if (mListener != null) mListener.onTimeout(this);
    }

    private void dispatch(Runnable r) {
        if (mEventHandler != null) {
            mEventHandler.post(r);
        } else {
            r.run();
        }
    }
}
