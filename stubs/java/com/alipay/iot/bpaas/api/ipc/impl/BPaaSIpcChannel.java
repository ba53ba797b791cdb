// Stand-in for the Alipay IoT BPaaS client SDK (com.alipay.iot.bpaas.api; vendor AAR, on no public registry): the connection to the BPaaS service. On a device this binds the Alipay IoT system app's service; here it connects (on the main thread) to the in-process BPaaSServiceStandIn. Requests made before the app's init are kept per app and sent (or failed) later; each request is sent on one worker thread.
package com.alipay.iot.bpaas.api.ipc.impl;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.RemoteException;

import com.alipay.iot.bpaas.api.IBPaaSService2;
import com.alipay.iot.bpaas.api.ipc.IpcChannel;
import com.alipay.iot.bpaas.api.ipc.IpcFuture;
import com.alipay.iot.bpaas.api.ipc.IpcListener;
import com.alipay.iot.bpaas.api.log.Log;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class BPaaSIpcChannel implements IpcChannel {
    private static final String TAG = "BPaaSIpcChannel";

    private final Context mContext;
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private final ExecutorService mWorker = Executors.newSingleThreadExecutor(r -> {
        Thread t = new Thread(r, "bpaas-ipc");
        t.setDaemon(true);
        return t;
    });
    private final List<IpcListener> mListeners = new CopyOnWriteArrayList<>();
    private final Map<String, IpcFuture<Void>> mInitWaits = new ConcurrentHashMap<>();
    private final Map<String, List<IpcFuture>> mWaits = new ConcurrentHashMap<>();
    private final Set<IpcFuture> mInFlight = ConcurrentHashMap.newKeySet();

    private volatile IBPaaSService2 mService;
    private volatile boolean mConnecting;

    public BPaaSIpcChannel(Context context) {
        this.mContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    @Override
    public boolean isConnected() {
        return mService != null;
    }

    @Override
    public boolean isConnecting() {
        return mConnecting;
    }

    @Override
    public void connect() {
        if (isConnected() || mConnecting) {
            return;
        }
        mConnecting = true;
        mMainHandler.post(() -> {
            IBPaaSService2 service = BPaaSServiceStandIn.getInstance(mContext);
            mConnecting = false;
            mService = service;
            for (IpcListener l : mListeners) {
                if (service != null) l.onConnected(this);
                else l.onConnectionFailed(this);
            }
        });
    }

    public void addRpcListener(IpcListener listener) {
        if (listener != null && !mListeners.contains(listener)) mListeners.add(listener);
    }

    public void removeRpcListener(IpcListener listener) {
        mListeners.remove(listener);
    }

    public void addInitWaitRequest(String appId, IpcFuture<Void> future) {
        mInitWaits.put(appId, future);
    }

    public void removeInitWaitRequest(String appId) {
        mInitWaits.remove(appId);
    }

    /** Sends the given init request, or with null every init request kept until the connection. */
    public void startInitRequest(IpcFuture<Void> future) {
        if (future != null) {
            write(future);
            return;
        }
        for (String appId : new ArrayList<>(mInitWaits.keySet())) {
            IpcFuture<Void> f = mInitWaits.remove(appId);
            if (f != null) write(f);
        }
    }

    public void addWaitRequest(String appId, IpcFuture future) {
        mWaits.computeIfAbsent(appId, k -> new CopyOnWriteArrayList<>()).add(future);
    }

    /** Sends the requests kept for the app. */
    public void handleWaitRequests(String appId) {
        List<IpcFuture> waits = mWaits.remove(appId);
        if (waits != null) {
            for (IpcFuture f : waits) write(f);
        }
    }

    /** Fails the requests kept for the app with the sub code. */
    @SuppressWarnings("unchecked")
    public void failWaitRequests(String appId, String subCode) {
        mInitWaits.remove(appId);
        List<IpcFuture> waits = mWaits.remove(appId);
        if (waits != null) {
            for (IpcFuture f : waits) f.setResult(f.createFailResponse(1001, subCode));
        }
    }

    /** Drops the kept and unanswered requests of a session; true if there were any. */
    public boolean removeRequest(String appId, String bpaasSessionId) {
        boolean removed = false;
        List<IpcFuture> waits = mWaits.get(appId);
        if (waits != null) {
            for (IpcFuture f : waits) {
                if (bpaasSessionId != null && bpaasSessionId.equals(f.getTag())) {
                    removed |= waits.remove(f);
                }
            }
        }
        for (Iterator<IpcFuture> it = mInFlight.iterator(); it.hasNext(); ) {
            IpcFuture f = it.next();
            if (bpaasSessionId != null && bpaasSessionId.equals(f.getTag())) {
                it.remove();
                removed = true;
            }
        }
        return removed;
    }

    /** Sends a request on the worker thread; a failed send fails the request (E69002). */
    @SuppressWarnings("unchecked")
    public void write(IpcFuture future) {
        IBPaaSService2 service = mService;
        if (service == null) {
            future.setResult(future.createFailResponse(1001, "E69010"));
            return;
        }
        mInFlight.add(future);
        mWorker.execute(() -> {
            try {
                future.send(service, f -> mInFlight.remove(f));
            } catch (RemoteException | RuntimeException e) {
                Log.e(TAG, "send fail", e);
                mInFlight.remove(future);
                future.setResult(future.createFailResponse(1001, "E69002"));
            }
        });
    }
}
