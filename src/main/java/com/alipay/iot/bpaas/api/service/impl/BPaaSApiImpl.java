/*
 * Client-side facade that turns app requests into futures and sends them to a remote service over
 * one shared IPC channel. init registers an AppInfo per appId and creates or reconnects the
 * channel. call, invoke, startService and stopBPaaSService check that state, build a request
 * future with a listener, and hand it to write, which sends it now or queues it per app until
 * connected. When the connection drops or fails, mIpcListener schedules a delayed reconnect on the
 * main-thread handler. On reconnect the init request is restarted and the queued requests of
 * already-inited apps are flushed. Results, failures and timeouts reach the caller's BPaaSCallback
 * as BPaaSResponse objects, and streamed events are routed through handleLargeChannelWrap.
 */
package com.alipay.iot.bpaas.api.service.impl;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.alipay.iot.bpaas.api.BPaaSInitCallback;
import com.alipay.iot.bpaas.api.app.AppInfo;
import com.alipay.iot.bpaas.api.ipc.IpcChannel;
import com.alipay.iot.bpaas.api.ipc.IpcFuture;
import com.alipay.iot.bpaas.api.ipc.IpcListener;
import com.alipay.iot.bpaas.api.ipc.IpcResponse;
import com.alipay.iot.bpaas.api.ipc.impl.BPaaSIpcChannel;
import com.alipay.iot.bpaas.api.ipc.impl.CallIpcFuture;
import com.alipay.iot.bpaas.api.ipc.impl.InitIpcFuture;
import com.alipay.iot.bpaas.api.ipc.impl.InvokeIpcFuture;
import com.alipay.iot.bpaas.api.ipc.impl.IpcCaller;
import com.alipay.iot.bpaas.api.ipc.impl.StartServiceIpcFuture;
import com.alipay.iot.bpaas.api.ipc.impl.StopServiceIpcFuture;
import com.alipay.iot.bpaas.api.log.Log;
import com.alipay.iot.bpaas.api.log.Logger;
import com.alipay.iot.bpaas.api.service.BPaaSCallback;
import com.alipay.iot.bpaas.api.service.BPaaSResponse;
import com.alipay.iot.bpaas.api.service.IBPaaSApi;
import com.alipay.iot.bpaas.api.utils.BPaaSUtils;
import com.alipay.iot.bpaas.api.utils.ErrorDelayCounter;
import com.alipay.iot.bpaas.api.utils.largeChannel.LargeChannel;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Holds one lazily created channel, mBPaaSService, for all apps. A method other than init that
 * finds no channel reports code 1001 with sub-code E69008 instead of creating one.
 */
@SuppressWarnings({"unchecked", "ConstantConditions"})
public class BPaaSApiImpl implements IBPaaSApi {
    public static final String TAG = BPaaSApiImpl.class.getSimpleName();

    // Upper bound used by both needRetry overloads: a retry is still allowed while the future's
    // requestCount is 0, 1 or 2, and refused once it reaches 3.
    private static final int MAX_RETRY_COUNT = 2;

    // The only message kind the handler reacts to; other message kinds fall through to the default
    // branch and are ignored.
    private static final int MSG_RECONNET = 1;

    // Application context taken in the constructor, so the channel and the connectivity lookup
    // never hold an activity.
    private final Context mContext;

    // Created on the first init call and never replaced afterwards, so every later request and
    // reconnect goes through this same instance.
    private BPaaSIpcChannel mBPaaSService;

    // Keyed by appId; an entry appears as soon as init is called, before the service has answered,
    // so presence means registered, and AppInfo.inited means a request for that app has succeeded.
    private final Map<String, AppInfo> mInitedApps = new ConcurrentHashMap<>();

    // Receives onInited once per AppInfo, the first time handleAppInited flips its inited flag.
    private final List<AppInitListener> mAppInitedListeners = new CopyOnWriteArrayList<>();

    // Supplies the delay, in milliseconds, for each reconnect attempt from the sequence given
    // here. The listener asks it for the next value on every failure or disconnect and clears it
    // on a successful connect.
    private final ErrorDelayCounter mReconnectDelayCounter = new ErrorDelayCounter(
            200, 1000, 2000, 5000, 10000, 15000
    );

    // Bound to the main looper, so reconnect attempts run on the main thread no matter which
    // thread reported the failure.
    private final Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MSG_RECONNET:
                    Log.i(TAG, "reconnect " + "MSG_START_INIT");
                    // A reconnect can only be scheduled by mIpcListener, which is registered on
                    // the channel right after creation, so the null check covers a message that
                    // arrives before that.
                    if (mBPaaSService != null) {
                        mBPaaSService.connect();
                    }
                    break;
                default:
                    break;
            }
        }
    };

    // Registered on the channel inside init. It drives the reconnect loop and replays pending work
    // after each successful connection.
    private final IpcListener mIpcListener = new IpcListener() {
        @Override
        public void onConnected(IpcChannel channel) {
            String tag = TAG;
            Log.i(tag, "onConnected");
            //重置连接状态
            mHandler.removeMessages(MSG_RECONNET);
            // Pending reconnect messages were cancelled just above and the delay sequence is reset
            // here, so the next failure starts again from the first delay.
            mReconnectDelayCounter.clearError();
            //发出连接服务的消息
            mBPaaSService.startInitRequest(null);
            // startInitRequest is given null here, so no new future is created on reconnect. Only
            // apps already marked inited get their queued requests flushed below; apps still
            // waiting for init are flushed by init's own success handler.
            List<String> initedAppIdList = getInitedAppIdList();
            if (initedAppIdList == null || initedAppIdList.isEmpty()) {
                Log.i(tag, "getInitedAppIdList empty");
                return;
            }

            Log.i(tag, "getInitedAppIdList size:" + initedAppIdList.size());
            //发送缓存消息
            for (String appId : initedAppIdList) {
                // Sends the requests that write queued through addWaitRequest while the channel
                // was down.
                mBPaaSService.handleWaitRequests(appId);
            }
        }

        @Override
        public void onConnectionFailed(IpcChannel channel) {
            // Each failed attempt advances the counter, so successive failures wait longer before
            // the handler calls connect again.
            int delay = mReconnectDelayCounter.incrementAndGetDelay();
            Log.i(TAG, "onConnectionFailed, count=" + mReconnectDelayCounter.getErrorCount());
            mHandler.sendEmptyMessageDelayed(MSG_RECONNET, delay);
        }

        @Override
        public void onDisconnected(IpcChannel channel) {
            // Handled the same way as a failed connection: a lost link feeds the same delay
            // sequence and schedules another reconnect.
            int delay = mReconnectDelayCounter.incrementAndGetDelay();
            Log.i(TAG, "onDisconnected, count=" + mReconnectDelayCounter.getErrorCount());
            mHandler.sendEmptyMessageDelayed(MSG_RECONNET, delay);
        }
    };

    // Starts at 0 and incrementAndGet is used, so request ids begin at 1; they only label log
    // lines and listener traces.
    private final AtomicInteger mIdCounter = new AtomicInteger();

    // Keeps only the application context; no channel is created until init runs.
    public BPaaSApiImpl(Context context) {
        this.mContext = context.getApplicationContext();
    }

    /** 获取已初始化的应用的appId */
    private List<String> getInitedAppIdList() {
        // Returns null for an empty map but an empty list when apps are registered and none is
        // inited yet; onConnected treats both the same way.
        if (mInitedApps.isEmpty()) {
            return null;
        }
        List<String> result = new ArrayList<>();
        // Copies the values first so the loop walks a fixed snapshot while other threads may still
        // call init.
        List<AppInfo> apps = new ArrayList<>(mInitedApps.values());
        for (AppInfo app : apps) {
            if (app != null && app.inited) {
                result.add(app.appId);
            }
        }
        return result;
    }

    // Idempotent: the first call on an AppInfo sets inited and notifies the listeners, and later
    // calls return at once. Called after a successful init and after successful call, startService
    // and stop results.
    private void handleAppInited(AppInfo app) {
        if (app == null || app.inited) {
            return;
        }
        app.inited = true;
        // Add, remove and notify all lock the list, so a listener added from another thread waits
        // until the current round of notifications ends.
        synchronized (mAppInitedListeners) {
            for (AppInitListener appInitListener : mAppInitedListeners) {
                appInitListener.onInited(app);
            }
        }
    }

    // Builds a response with only code and sub-code, leaving result and extra null. With no
    // callback the failure is only logged.
    private void handleException(int code, String subCode, BPaaSCallback callback) {
        String tag = TAG;
        Log.i(tag, "handleException code=" + code + ",subCode=" + subCode + ",callback="
                + callback);
        if (callback != null) {
            BPaaSResponse result = new BPaaSResponse(code, subCode, null, null);
            callback.onResponse(result);
        }
    }

    // Shared by every session: the most recent event 20001 replaces it, event 20003 stops it, and
    // stopBPaaSService stops and clears it for one service code.
    private LargeChannel largeChannel;

    // Filters events coming back from any request listener before they reach the caller. Some
    // event ids are handled locally or renamed, and the rest pass through unchanged.
    private void handleLargeChannelWrap(String bpaasSessionId, String event, Bundle extendInfo, BPaaSCallback callback) {
        String tag = TAG;
        Log.i(tag, "start handleLargeChannelWrap" + bpaasSessionId + ",data=" + event + "," +
                "" +
                "extra");
        switch (event) {
            case "20001":
                Log.i(tag, "handleLargeChannelWrap" + " init");
                if (extendInfo != null && callback != null) {
                    Log.i(tag, "extra!=null && callback != null");
                    // A new LargeChannel is created for this session id and given the caller's
                    // callback, so data it reads goes straight to that callback. No onEvent is
                    // sent for this event itself.
                    largeChannel = new LargeChannel(bpaasSessionId);
                    largeChannel.read(extendInfo, callback);
                } else {
                    if (extendInfo == null) {
                        Log.i(tag, "extra == null");
                    }

                    if (callback == null) {
                        Log.i(tag, "callback == null");
                    }
                }
                break;
            // Stops the current large channel without clearing the field, then forwards the event
            // to the caller under the id 10004 with the same extra Bundle.
            case "20003":
                Log.i(tag, "handleLargeChannelWrap" + " SMILE_CAMERA_RELEASE");
                if (callback != null) {
                    if (largeChannel != null) {
                        largeChannel.stop();
                    }
                    callback.onEvent(bpaasSessionId, "10004",
                            extendInfo);
                }
                break;
            // Only renamed: the caller sees event id 10003 with the original extra Bundle.
            case "20002":
                Log.i(tag, "handleLargeChannelWrap" + " SMILE_CAMERA_ERROR_MSG");
                if (callback != null) {
                    callback.onEvent(bpaasSessionId, "10003",
                            extendInfo);
                }
                break;
            // Any other event id, such as one the remote side defines later, is passed to the
            // callback exactly as received.
            default:
                Log.i(tag, "handleLargeChannelWrap" + " default");
                Log.i(tag, "onEvent eventId=" + bpaasSessionId + ",data=" + event + ","
                        + "extra");
                if (callback != null) {
                    callback.onEvent(bpaasSessionId, event, extendInfo);
                }
                break;
        }
    }

    @Override
    public void addAppInitedListener(AppInitListener listener) {
        if (listener == null) {
            return;
        }
        synchronized (mAppInitedListeners) {
            mAppInitedListeners.add(listener);
        }
    }

    // Delegates to the channel, so a listener passed before the first init has nowhere to go and
    // is not kept.
    @Override
    public void addIpcListener(IpcListener listener) {
        if (mBPaaSService != null) {
            mBPaaSService.addRpcListener(listener);
        }
    }

    // Checks run in a fixed order, and the first failure answers with code 1001: no registered app
    // gives E69009, no channel E69008, empty appId E69003, and a channel neither connected nor
    // connecting E69010.
    @Override
    public void call(final String appId, IpcCaller caller, Bundle params,
                     final BPaaSCallback callback) {
        // Drawn before any check, so even rejected calls consume an id.
        final int id = mIdCounter.incrementAndGet();
        String tag = TAG;
        Log.i(tag, "call appId=" + appId + ",id=" + id + ",callback=" + callback);

        final AppInfo appInfo = mInitedApps.get(appId);
        if (appInfo == null) {
            Log.e(tag, "call fail, BPaaSService should init first");
            handleException(1001, "E69009", callback);
            return;
        }

        if (mBPaaSService == null) {
            Log.e(tag, "call fail, BPaaSService not init, id=" + id);
            handleException(1001, "E69008", callback);
            return;
        }
        if (TextUtils.isEmpty(appId)) {
            Log.e(tag, "call fail, appId and serviceCode can not null!! id=" + id);
            handleException(1001, "E69003", callback);
            return;
        }
        // A channel that is still connecting is accepted; write then queues the request until
        // onConnected flushes it.
        if (!mBPaaSService.isConnected() && !mBPaaSService.isConnecting()) {
            Log.e(tag, "call fail, BPaaSService not connected, id=" + id);
            handleException(1001, "E69010", callback);
            return;
        }
        // CallIpcFuture delivers its listener callbacks through mHandler, so onResult, onTimeout
        // and onEvent reach the caller on the main thread.
        IpcFuture<Bundle> reqFuture = new CallIpcFuture(
                caller, mHandler, new IpcFuture.FutureListener<Bundle>() {

            @Override
            public void onEvent(String bpaasSessionId, String event, Bundle extendInfo) {
                Log.i(TAG, "onEvent eventId=" + bpaasSessionId + ",data=" + event + ","
                        + "extra");
                if (callback != null) {
                    handleLargeChannelWrap(bpaasSessionId, event, extendInfo, callback);
                }
            }

            @Override
            public void onResult(IpcFuture<Bundle> future) {
                if (callback == null) {
                    return;
                }
                // Three outcomes are mapped: success becomes code 1000 with sub-code E00000, a
                // failed response keeps the remote errCode and subCode, and a missing response
                // becomes 1001 with E69001.
                IpcResponse<Bundle> ipcResponse = future.getResult();
                if (ipcResponse != null) {
                    if (ipcResponse.success) {
                        Bundle result = ipcResponse.result;
                        if (result != null) {
                            Log.i(TAG, "call response success, result code=" + result);
                        } else {
                            Log.i(TAG, "call response success, result null");
                        }
                        // The raw result Bundle is wrapped as the response payload; it may be
                        // null, and the callback still gets code 1000.
                        BPaaSResponse response = new BPaaSResponse(
                                1000, "E00000",
                                result, null);
                        callback.onResponse(response);
                        // The callback is answered before the app is marked inited, so
                        // AppInitListener callbacks follow the caller's response.
                        handleAppInited(appInfo);
                    } else {
                        Log.e(TAG, "call fail, " + "code=" + ipcResponse.errCode + "; subCode="
                                + ipcResponse.subCode + "; id=" + id);
                        handleException(ipcResponse.errCode, ipcResponse.subCode, callback);
                    }
                } else {
                    Log.e(TAG, "call fail response null, id=" + id);
                    handleException(1001, "E69001", callback);
                }
            }

            // A timeout gives the same 1001 with E69001 as a missing response, so the caller
            // cannot tell the two apart from the code alone.
            @Override
            public void onTimeout(IpcFuture<Bundle> future) {
                Log.e(TAG, "call fail response timeout, id=" + id);
                if (callback == null) {
                    return;
                }
                BPaaSResponse response = new BPaaSResponse(
                        1001, "E69001",
                        null, null);
                callback.onResponse(response);
            }
        });

        // The optional timeout key is read from params. For example the String "5000" gives 5000
        // ms, Integer 3000 gives 3000 ms, Long 8000L gives 8000 ms, any other type gives 120000
        // ms, and an unparsable string such as "abc" is caught and also gives 120000 ms.
        if (params != null && params.containsKey("__bpaas_ipc_timeout__")) {
            long timeout;
            try {
                Object value = params.get("__bpaas_ipc_timeout__");
                if (value instanceof String) {
                    timeout = Long.parseLong((String) value);
                } else if (value instanceof Integer) {
                    timeout = Integer.valueOf(value.toString());
                } else if (value instanceof Long) {
                    timeout = (Long) value;
                } else {
                    timeout = 120000L;
                }
            } catch (Exception e) {
                Log.e(TAG, e);
                timeout = 120000L;
            }
            // Without the key the future keeps the default duration its own class sets.
            reqFuture.setTimeoutDuration(timeout);
            Log.i(TAG, "custom timeout " + timeout);
        }

        // write starts the timeout timer, so the duration set above must be in place before this
        // call.
        write(appId, reqFuture);
    }

    // Returns the first inited appId found while walking the key set; ConcurrentHashMap gives no
    // fixed order, so with several inited apps any one of them may come back.
    @Override
    public String getInitedAppId() {
        if (mInitedApps.isEmpty()) {
            return null;
        }
        Set<String> appIds = mInitedApps.keySet();
        for (String appId : appIds) {
            // The entry is looked up again because another thread's init may have replaced it
            // between reading the key set and this get.
            AppInfo app = mInitedApps.get(appId);
            if (app != null && app.inited) {
                return appId;
            }
        }
        return null;
    }

    // Any failure during the lookup, including a missing ConnectivityManager, is caught and
    // reported as no network.
    private static boolean isNetWorkAvailable(Context context) {
        try {
            ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo activeNetInfo = connectivityManager.getActiveNetworkInfo();
            if (activeNetInfo != null && activeNetInfo.isConnected()) {
                return true;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }


    // Registers the app, builds an InitIpcFuture, and either creates the channel, reconnects it,
    // or sends the init request right away. The result then flushes or fails the requests queued
    // for this appId.
    @Override
    public void init(String appId, final AppInfo app, Bundle params, long timeout,
                     final BPaaSInitCallback callback) {
        // Copying the old inited flag onto the new AppInfo keeps a re-init of an already-inited
        // app from firing AppInitListener callbacks a second time.
        final AppInfo oldApp = mInitedApps.get(appId);
        if (oldApp != null) {
            app.inited = oldApp.inited;
        }
        // The entry is stored before any reply arrives, so call, invoke and startService for this
        // appId pass their first check at once and their requests are queued behind init.
        mInitedApps.put(appId, app);

        // The timestamp is added to the caller's own Bundle; with null params no timestamp is
        // sent.
        if (params != null) {
            params.putLong("bpaasStartTimestamp", System.currentTimeMillis());
        }
        // The future carries the explicit timeout and the init callback as well as the listener
        // below; its event hook does nothing.
        final IpcFuture<Void> reqFuture = new InitIpcFuture(
                params, timeout, mHandler, callback, new IpcFuture.FutureListener<Void>() {

            @Override
            public void onEvent(String bpaasSessionId, String event, Bundle extendInfo) {

            }

            @Override
            public void onResult(IpcFuture<Void> future) {
                IpcResponse ipcResponse = future.getResult();
                if (ipcResponse != null) {
                    if (ipcResponse.success) {
                        if (mBPaaSService != null) {
                            // Success releases every request that write queued for this appId
                            // while init was pending.
                            mBPaaSService.handleWaitRequests(appId);
                        }
                        if (callback != null) {
                            callback.onSuccess();
                        }
                        // Runs after the init callback's onSuccess, so init listeners fire after
                        // the caller is told.
                        handleAppInited(app);
                    } else {
                        Log.e(TAG, "init fail, code=" + ipcResponse.errCode + "; msg=" + ipcResponse.subCode);
                        if (callback != null) {
                            callback.onFail(ipcResponse.subCode);
                        }
                        if (mBPaaSService != null) {
                            // Queued requests for this appId are failed with the same sub-code the
                            // init callback received.
                            mBPaaSService.failWaitRequests(appId, ipcResponse.subCode);
                        }
                    }
                } else {
                    Log.e(TAG, "init fail response null");
                    if (callback != null) {
                        callback.onFail("E69006");
                    }
                    if (mBPaaSService != null) {
                        mBPaaSService.failWaitRequests(appId,
                                "E69006");
                    }
                }
            }

            @Override
            public void onTimeout(IpcFuture<Void> future) {
                Log.e(TAG, "init fail response timeout, count=" + mReconnectDelayCounter.getErrorCount());
                if (callback != null) {
                    callback.onFail("E69007");
                }
                if (mBPaaSService != null) {
                    // On timeout the init callback gets E69007 and only the pending init entry is
                    // removed; requests queued through addWaitRequest stay queued.
                    mBPaaSService.removeInitWaitRequest(appId);
                }
            }
        });
        //设置超时
        reqFuture.startTimeoutTimer();

        // The timer was already started above, so the init timeout also covers the time spent
        // binding and connecting.
        if (mBPaaSService == null) {
            Log.i(TAG, "init channel:" + this);
            //初次连接服务,绑定服务
            mBPaaSService = new BPaaSIpcChannel(mContext);
            mBPaaSService.addRpcListener(mIpcListener);
            mBPaaSService.addInitWaitRequest(appId, reqFuture);
            mBPaaSService.connect();
        } else {
            // Disconnected and not reconnecting, for example after a failed bind: the init request
            // is queued and a fresh connect is started instead of waiting for the handler's
            // delayed retry.
            if (!mBPaaSService.isConnected()
                    && !mBPaaSService.isConnecting()) {
                //未连接时再次绑定
                Log.i(TAG, "init reconnect:" + this);
                mBPaaSService.addInitWaitRequest(appId, reqFuture);
                mBPaaSService.connect();
            } else {
                //发送连接服务消息
                Log.i(TAG, "init start:" + this);
                // Already connected or connecting, so the request goes directly through
                // startInitRequest without being queued.
                mBPaaSService.startInitRequest(reqFuture);
            }
        }

    }

    // Same preconditions and sub-codes as startService, but the session id comes from the caller
    // and the request is flagged as inner or outer. Unlike startService, a successful result here
    // does not call handleAppInited.
    @Override
    public void invoke(final String appId, String serviceCode, Map<String, Object> params, final String currentBPaaSSessionId, final BPaaSCallback callback, boolean innerInvoke) {
        final int id = mIdCounter.incrementAndGet();
        String tag = TAG;
        Log.i(tag, "invoke appId=" + appId + ",componentId=" + serviceCode
                + ",params=" + params + ",sessionId=" + currentBPaaSSessionId + ",id=" + id
                + ",callback=" + callback + ",isInner=" + innerInvoke);

        final AppInfo appInfo = mInitedApps.get(appId);
        if (appInfo == null) {
            Log.e(tag, "startService fail, BPaaSService should init success first");
            handleException(1001, "E69009", callback);
            return;
        }

        if (mBPaaSService == null) {
            Log.e(tag, "startService fail, BPaaSService not init, id=" + id);
            handleException(1001, "E69008", callback);
            return;
        }
        if (TextUtils.isEmpty(appId)
                || TextUtils.isEmpty(serviceCode)) {
            Log.e(tag, "startService fail, appId and serviceCode can not " +
                    "null!! id=" + id);
            handleException(1001, "E69003", callback);
            return;
        }
        if (!mBPaaSService.isConnected() && !mBPaaSService.isConnecting()) {
            Log.e(tag, "startService fail, BPaaSService not connected, id=" +
                    id);
            handleException(1001, "E69010", callback);
            return;
        }

        // The caller's Map is converted into a Bundle, and the extra info below is nested inside
        // it under the __bpaas_extInfo key.
        Bundle paramsBundle = BPaaSUtils.map2Bundle(params);
        Bundle extInfoBundle = new Bundle();
        // The caller's session id is sent as given, so events for this request carry the id of the
        // session that started it.
        extInfoBundle.putString("bpaasSessionId", currentBPaaSSessionId);
        extInfoBundle.putBoolean("bpaasInnerInvoke", innerInvoke);
        extInfoBundle.putLong("bpaasStartTimestamp", System.currentTimeMillis());
        paramsBundle.putBundle("__bpaas_extInfo", extInfoBundle);
        // Passes appInfo, so the future can reach app details when it builds the request.
        final IpcFuture<BPaaSResponse> reqFuture = new InvokeIpcFuture(appId, serviceCode, appInfo, paramsBundle, mHandler,
                new IpcFuture.FutureListener<BPaaSResponse>() {
                    @Override
                    public void onEvent(String bpaasSessionId, String event, Bundle extendInfo) {
                        Log.i(TAG, "onEvent eventId=" + bpaasSessionId + ",data=" + event + ","
                                + "extra");
                        if (callback != null) {
                            handleLargeChannelWrap(bpaasSessionId, event, extendInfo, callback);
                        }
                    }

                    @Override
                    public void onResult(final IpcFuture<BPaaSResponse> future) {
                        if (callback == null) {
                            return;
                        }
                        IpcResponse<BPaaSResponse> ipcResponse = future.getResult();
                        if (ipcResponse != null) {
                            if (ipcResponse.success) {
                                // The success branch casts the future to InvokeIpcFuture to read
                                // requestCount and reset it; the listener is only attached to an
                                // InvokeIpcFuture built just above.
                                InvokeIpcFuture f = (InvokeIpcFuture) future;
                                BPaaSResponse result = ipcResponse.result;
                                if (result != null) {
                                    Log.i(TAG, "startService response success, result code=" +
                                            result.getCode() + "; subCode=" + result.getSubCode()
                                            + "; count=" + f.requestCount + "; id=" + id);
                                } else {
                                    Log.i(TAG, "startService response success, result null");
                                }
                                // A retry reuses the same future after reset and writes it again,
                                // which restarts its timeout timer, and the callback is not called
                                // for that attempt.
                                if (needRetry(f, result)) {
                                    Log.d(TAG, "retry");
                                    f.reset(); //重置状态
                                    //需要使用重置的future
                                    write(appId, f);
                                } else {
                                    // The remote BPaaSResponse is forwarded as-is, including
                                    // non-success codes that did not qualify for a retry.
                                    callback.onResponse(ipcResponse.result);
                                }
                            } else {
                                Log.e(TAG, "startService fail, code=" + ipcResponse.errCode +
                                        "; subCode=" + ipcResponse.subCode + "; id=" + id);
                                handleException(ipcResponse.errCode, ipcResponse.subCode, callback);
                            }
                        } else {
                            Log.e(TAG, "startService fail response null, id=" + id);
                            handleException(1001, "E69001", callback);
                        }
                    }

                    @Override
                    public void onTimeout(IpcFuture<BPaaSResponse> future) {
                        Log.e(TAG, "startService fail response timeout, id=" + id);
                        if (callback == null) {
                            return;
                        }
                        BPaaSResponse response = new BPaaSResponse(
                                1001,
                                "E69001", null, null);
                        callback.onResponse(response);
                    }
                });
        //自定义超时
        if (params != null && params.containsKey("__bpaas_ipc_timeout__")) {
            // The timeout is read from the caller's original Map, not the converted Bundle, with
            // the same rules and 120000 ms fallback as in call.
            long timeout;
            try {
                Object value = params.get("__bpaas_ipc_timeout__");
                if (value instanceof String) {
                    timeout = Long.parseLong((String) value);
                } else if (value instanceof Integer) {
                    timeout = Integer.valueOf(value.toString());
                } else if (value instanceof Long) {
                    timeout = (Long) value;
                } else {
                    timeout = 120000L;
                }
            } catch (Exception e) {
                Log.e(TAG, e);
                timeout = 120000L;
            }
            reqFuture.setTimeoutDuration(timeout);
            Log.i(TAG, "custom timeout " + timeout);
        }
        // Sent right away when connected, otherwise queued per appId until onConnected or init
        // success flushes it.
        write(appId, reqFuture);
    }

    // Retry rule for startService results: a null result always retries while under the count
    // limit; otherwise only code 1001 with sub-code E69002 or E60002 retries, and only while the
    // device reports an active connected network.
    private boolean needRetry(StartServiceIpcFuture f, BPaaSResponse result) {
        if (f == null) {
            return false;
        }
        // For example requestCount 2 passes this check and may retry, while 3 returns false, so a
        // null result is answered directly once the limit is hit.
        if (f.requestCount > MAX_RETRY_COUNT) {
            return false;
        }
        if (result == null) {
            return true;
        }
        // Any code other than 1001, including success codes, ends retrying at once.
        if (result.getCode() != 1001) {
            return false;
        }
        String subCode = result.getSubCode();
        boolean needRetry = "E69002".equals(subCode)
                || "E60002".equals(subCode);
        if (needRetry) {
            // With no network, retrying cannot help, so the failure response is passed to the
            // caller instead.
            return isNetWorkAvailable(mContext);
        }
        return false;
    }

    // Same decision as the StartServiceIpcFuture overload, applied to invoke futures: count limit
    // first, null result retries, then code 1001 with E69002 or E60002 and an active network.
    private boolean needRetry(InvokeIpcFuture f, BPaaSResponse result) {
        if (f == null) {
            return false;
        }
        if (f.requestCount > MAX_RETRY_COUNT) {
            return false;
        }
        if (result == null) {
            return true;
        }
        if (result.getCode() != 1001) {
            return false;
        }
        String subCode = result.getSubCode();
        boolean needRetry = "E69002".equals(subCode)
                || "E60002".equals(subCode);
        if (needRetry) {
            return isNetWorkAvailable(mContext);
        }
        return false;
    }

    // False before the first init, and false while the channel is only connecting.
    @Override
    public boolean isConnected() {
        return mBPaaSService != null && mBPaaSService.isConnected();
    }

    @Override
    public void removeAppInitedListener(AppInitListener listener) {
        if (listener == null) {
            return;
        }
        synchronized (mAppInitedListeners) {
            mAppInitedListeners.remove(listener);
        }
    }

    // Like addIpcListener, does nothing until init has created the channel.
    @Override
    public void removeIpcListener(IpcListener listener) {
        if (mBPaaSService != null) {
            mBPaaSService.removeRpcListener(listener);
        }
    }

    // Returns the new session id so the caller can later stop the service, or an empty string when
    // a precondition fails; in that case the callback has already received the 1001 error.
    @Override
    public String startService(final String appId, final String serviceCode,
                               Bundle params, final BPaaSCallback callback) {
        final int id = mIdCounter.incrementAndGet();
        String tag = TAG;
        Log.i(tag, "startService appId=" + appId + ",serviceId=" + serviceCode
                + ",params=" + params + ",id=" + id + ",callback=" + callback);
        final AppInfo appInfo = mInitedApps.get(appId);
        if (appInfo == null) {
            Log.e(tag, "startService fail, BPaaSService should init first");
            handleException(1001, "E69009", callback);
            return "";
        }

        if (mBPaaSService == null) {
            Log.e(tag, "startService fail, BPaaSService not init, id=" + id);
            handleException(1001, "E69008", callback);
            return "";
        }
        if (TextUtils.isEmpty(appId)
                || TextUtils.isEmpty(serviceCode)) {
            Log.e(tag, "startService fail, appId and serviceCode can not " +
                    "null!! id=" + id);
            handleException(1001, "E69003", callback);
            return "";
        }
        if (!mBPaaSService.isConnected() && !mBPaaSService.isConnecting()) {
            Log.e(tag, "startService fail, BPaaSService not connected, id=" +
                    id);
            handleException(1001, "E69010", callback);
            return "";
        }
        // The session id is generated here from appId and serviceCode and returned, so later
        // events and stopBPaaSService can refer to this session.
        String bpaasSessionId = BPaaSUtils.sessionId(appId, serviceCode);
        Bundle extInfo = new Bundle();
        extInfo.putString("bpaasSessionId", bpaasSessionId);
        extInfo.putLong("bpaasStartTimestamp", System.currentTimeMillis());
        // putAll runs after bpaasSessionId and the timestamp are set, so a same-named key in
        // appInfo.extInfo replaces those values.
        extInfo.putAll(appInfo.extInfo);
        // A null params is replaced with a new Bundle, which is why the timeout lookup below needs
        // no null check.
        if (null == params) {
            params = new Bundle();
        }
        // The extra info is written into the caller's Bundle, so a reused params Bundle keeps this
        // entry afterwards.
        params.putBundle("__bpaas_extInfo", extInfo);
        // Also passes the session id, which lets stopBPaaSService find this request with
        // removeRequest while it is still queued.
        final IpcFuture<BPaaSResponse> reqFuture = new StartServiceIpcFuture(
                appId, serviceCode, appInfo, params, bpaasSessionId, mHandler,
                new IpcFuture.FutureListener<BPaaSResponse>() {

                    @Override
                    public void onEvent(String bpaasSessionId, String event, Bundle extendInfo) {
                        Log.i(TAG, "onEvent eventId=" + bpaasSessionId + ",data=" + event + ","
                                + "extra");
                        if (callback != null) {
                            handleLargeChannelWrap(bpaasSessionId, event, extendInfo, callback);
                        }
                    }

                    @Override
                    public void onResult(final IpcFuture<BPaaSResponse> future) {
                        if (callback == null) {
                            return;
                        }
                        IpcResponse<BPaaSResponse> ipcResponse = future.getResult();
                        if (ipcResponse != null) {
                            if (ipcResponse.success) {
                                StartServiceIpcFuture f = (StartServiceIpcFuture) future;
                                BPaaSResponse result = ipcResponse.result;
                                if (result != null) {
                                    Log.i(TAG, "startService response success, result code=" +
                                            result.getCode() + "; subCode=" + result.getSubCode()
                                            + "; count=" + f.requestCount + "; id=" + id);
                                } else {
                                    Log.i(TAG, "startService response success, result null");
                                }
                                // Retries through the same path as invoke. The final answer goes
                                // to the callback, and only then is the app marked inited.
                                if (needRetry(f, result)) {
                                    Log.d(TAG, "retry");
                                    f.reset(); //重置状态
                                    //需要使用重置的future
                                    write(appId, f);
                                } else {
                                    callback.onResponse(ipcResponse.result);
                                    handleAppInited(appInfo);
                                }
                            } else {
                                Log.e(TAG, "startService fail, code=" + ipcResponse.errCode +
                                        "; subCode=" + ipcResponse.subCode + "; id=" + id);
                                handleException(ipcResponse.errCode, ipcResponse.subCode, callback);
                            }
                        } else {
                            Log.e(TAG, "startService fail response null, id=" + id);
                            handleException(1001, "E69001", callback);
                        }
                    }

                    @Override
                    public void onTimeout(IpcFuture<BPaaSResponse> future) {
                        Log.e(TAG, "startService fail response timeout, id=" + id);
                        if (callback == null) {
                            return;
                        }
                        BPaaSResponse response = new BPaaSResponse(
                                1001,
                                "E69001", null, null);
                        callback.onResponse(response);
                    }
                });
        //自定义超时
        if (params.containsKey("__bpaas_ipc_timeout__")) {
            // Same parsing as call and invoke: String, Integer and Long are accepted, and any
            // other type or a parse error falls back to 120000 ms.
            long timeout;
            try {
                Object value = params.get("__bpaas_ipc_timeout__");
                if (value instanceof String) {
                    timeout = Long.parseLong((String) value);
                } else if (value instanceof Integer) {
                    timeout = Integer.valueOf(value.toString());
                } else if (value instanceof Long) {
                    timeout = (Long) value;
                } else {
                    timeout = 120000L;
                }
            } catch (Exception e) {
                Log.e(TAG, e);
                timeout = 120000L;
            }
            reqFuture.setTimeoutDuration(timeout);
            Log.i(TAG, "custom timeout " + timeout);
        }

        // The session id is returned as soon as the request is sent or queued, before any response
        // arrives.
        write(appId, reqFuture);
        return bpaasSessionId;
    }

    // Drops a still-queued start request for the session, then sends a stop request. Preconditions
    // match the others except that appId and serviceCode are not checked for emptiness.
    @Override
    public void stopBPaaSService(String bpaasSessionId, String appId,
                                 String serviceCode, Bundle params, final BPaaSCallback callback) {

        String tag = TAG;

        Log.i(tag, "stopBPaaSService appId=" + appId + ",serviceId=" + serviceCode
                + ",params=" + params + ",callback=" + callback + ",sessionId=" + bpaasSessionId);

        //关闭大通道
        if (TextUtils.equals(serviceCode, "BPaaSFaceSmileRegister2D")) {
            // For that service code the shared large channel is stopped and cleared first, before
            // the app and channel checks, so it closes even when the stop request itself is
            // rejected.
            if (largeChannel != null) {
                largeChannel.stop();
                largeChannel = null;
            }
        }
        final AppInfo appInfo = mInitedApps.get(appId);
        if (appInfo == null) {
            Log.e(tag, "stopBPaaSService fail, BPaaSService should init first");
            handleException(1001, "E69009", callback);
            return;
        }

        if (mBPaaSService == null) {
            Log.e(tag, "stopBPaaSService fail, BPaaSService not init");
            handleException(1001, "E69008", callback);
            return;
        }
        if (!mBPaaSService.isConnected() && !mBPaaSService.isConnecting()) {
            Log.e(tag, "stopBPaaSService fail, BPaaSService not connected");
            handleException(1001, "E69010", callback);
            return;
        }

        //移除可能的待发送消息
        boolean removeRt = mBPaaSService.removeRequest(appId, bpaasSessionId);
        // Removal only touches requests still waiting in the channel's queue; a request already
        // sent is not cancelled here, which is why the stop request below is still sent.
        Log.e(tag, "stopBPaaSService removeRt=" + removeRt);


        // The session id and timestamp go in a separate Bundle passed alongside params, instead of
        // being nested into params as startService does.
        Bundle extInfo = new Bundle();
        extInfo.putString("bpaasSessionId", bpaasSessionId);
        extInfo.putLong("bpaasStartTimestamp", System.currentTimeMillis());
        // No custom timeout key is read for stop requests, so the future keeps its default
        // duration.
        IpcFuture<BPaaSResponse> reqFuture = new StopServiceIpcFuture(
                appId, serviceCode, params, extInfo, mHandler, new IpcFuture.FutureListener<BPaaSResponse>() {

            @Override
            public void onEvent(String bpaasSessionId, String event, Bundle extendInfo) {
                if (callback != null) {
                    handleLargeChannelWrap(bpaasSessionId, event, extendInfo, callback);
                }
            }

            @Override
            public void onResult(IpcFuture<BPaaSResponse> future) {
                if (callback == null) {
                    return;
                }
                IpcResponse<BPaaSResponse> ipcResponse = future.getResult();
                if (ipcResponse != null) {
                    if (ipcResponse.success) {
                        BPaaSResponse result = ipcResponse.result;
                        if (result != null) {
                            Log.i(TAG, "stopBPaaSService response success, result code=" +
                                    result.getCode() + "; subCode=" + result.getSubCode());
                        } else {
                            Log.i(TAG, "stopBPaaSService response success, result null");
                        }
                        callback.onResponse(ipcResponse.result);
                        // A successful stop also counts as proof that the app is inited.
                        handleAppInited(appInfo);
                    } else {
                        Log.e(TAG, "stopBPaaSService fail, code=" + ipcResponse.errCode +
                                "; subCode=" + ipcResponse.subCode);
                        handleException(ipcResponse.errCode, ipcResponse.subCode, callback);
                    }
                } else {
                    Log.e(TAG, "stopBPaaSService fail response null");
                    handleException(1001, "E69001", callback);
                }
            }

            @Override
            public void onTimeout(IpcFuture<BPaaSResponse> future) {
                Log.e(TAG, "startService fail response timeout");
                if (callback == null) {
                    return;
                }
                BPaaSResponse response = new BPaaSResponse(
                        1001,
                        "E69001", null, null);
                callback.onResponse(response);
            }
        });
        // Queued like any other request when the channel is not yet connected.
        write(appId, reqFuture);
    }

    // Common send path. If no channel exists or the future is null, nothing is sent or queued and
    // no listener is ever called.
    private void write(String appId, IpcFuture future) {
        if (mBPaaSService != null && future != null) {
            // The timer starts before the connected check, so a request that sits in the wait
            // queue still times out. On a retry this restarts the timer for the reset future.
            future.startTimeoutTimer();
            if (mBPaaSService.isConnected()) {
                mBPaaSService.write(future);
            } else {
                // Queued per appId; onConnected flushes only apps already inited, and init success
                // or failure flushes or fails the queue for its own appId.
                mBPaaSService.addWaitRequest(appId, future);
            }
        }
    }

    // Static, so the logger is swapped for every instance that logs through Log, not just this
    // one.
    public static void setLogger(Logger logger) {
        Log.setLogger(logger);
    }
}
