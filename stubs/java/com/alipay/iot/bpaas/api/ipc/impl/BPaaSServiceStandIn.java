// Stand-in for the Alipay IoT BPaaS service (the device's Alipay IoT system app with the face camera; not available off the device): an in-process IBPaaSService2. init accepts every app; startService opens a session; invoke with a "checkWay" (scanFace, scanFace1V1, personCard) or action "resume" arms face capture for the session, action "stopVerify" disarms it; stopBPaaSService ends the session.
// A capture happens only when one is given: while a session is armed, a capture file (the face result JSON as the service reports it, e.g. {"code":1000,"alipayUid":"…","ftoken":"…","extInfo":"{\"authCode\":\"…\"}","avatarBase64":"…"}, or a failure such as {"code":1001,"subCode":"Z1005","subMessage":"…"})
// is read, removed and sent to the session as one event; then the session is disarmed until the next resume. The capture file is the system property alipay.face.capture.file, else <files dir>/devices/face.json. Generic calls (call) are not supported.
package com.alipay.iot.bpaas.api.ipc.impl;

import android.content.Context;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;

import com.alipay.iot.bpaas.api.IBPaaSService2;
import com.alipay.iot.bpaas.api.app.AppInfo;
import com.alipay.iot.bpaas.api.log.Log;
import com.alipay.iot.bpaas.api.service.BPaaSResponse;
import com.alipay.iot.bpaas.api.service.IInitCallback;
import com.alipay.iot.bpaas.api.service.IServiceCallback;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class BPaaSServiceStandIn implements IBPaaSService2 {
    public static final String CAPTURE_FILE_PROPERTY = "alipay.face.capture.file";
    private static final String TAG = "BPaaSServiceStandIn";
    private static final long POLL_MS = 100;
    private static BPaaSServiceStandIn instance;

    private static final class Session {
        final String serviceCode;
        final IServiceCallback callback;
        volatile boolean armed;

        Session(String serviceCode, IServiceCallback callback) {
            this.serviceCode = serviceCode;
            this.callback = callback;
        }
    }

    private final Binder binder = new Binder();
    private final File captureFile;
    private final Map<String, Session> sessions = new ConcurrentHashMap<>();
    private Thread watcher;

    private BPaaSServiceStandIn(Context context) {
        String path = System.getProperty(CAPTURE_FILE_PROPERTY);
        captureFile = path == null || path.isEmpty()
                ? new File(new File(context.getFilesDir(), "devices"), "face.json") : new File(path);
    }

    static synchronized BPaaSServiceStandIn getInstance(Context context) {
        if (instance == null) {
            instance = new BPaaSServiceStandIn(context);
        }
        return instance;
    }

    /** where a capture is given */
    public File getCaptureFile() {
        return captureFile;
    }

    @Override
    public IBinder asBinder() {
        return binder;
    }

    @Override
    public void init(Bundle extInfo, IInitCallback callback) throws RemoteException {
        if (callback != null) callback.onSuccess();
    }

    @Override
    public void startService(String appId, String serviceCode, AppInfo appInfo, Bundle params, IServiceCallback callback) throws RemoteException {
        String sessionId = sessionId(params);
        if (sessionId == null) {
            callback.onResponse(new BPaaSResponse(BPaaSResponse.CODE_FAIL, "E69003", null, null));
            return;
        }
        sessions.put(sessionId, new Session(serviceCode, callback));
        startWatcher();
        callback.onResponse(new BPaaSResponse(BPaaSResponse.CODE_SUCCESS, "E00000", null, null));
    }

    @Override
    public void invoke(String appId, String serviceCode, AppInfo appInfo, Bundle params, IServiceCallback callback) throws RemoteException {
        Session session = sessionId(params) == null ? null : sessions.get(sessionId(params));
        if (session == null) {
            callback.onResponse(new BPaaSResponse(BPaaSResponse.CODE_FAIL, "E69011", null, null));
            return;
        }
        String action = params.getString("action");
        if ("stopVerify".equals(action)) {
            session.armed = false;
        } else if ("resume".equals(action) || params.containsKey("checkWay")) {
            session.armed = true;
        } else {
            callback.onResponse(new BPaaSResponse(BPaaSResponse.CODE_FAIL, "E69003", null, null));
            return;
        }
        Bundle result = new Bundle();
        result.putString("code", String.valueOf(BPaaSResponse.CODE_SUCCESS));
        result.putString("subCode", "E00000");
        callback.onResponse(new BPaaSResponse(BPaaSResponse.CODE_SUCCESS, "E00000", result, null));
    }

    @Override
    public void stopBPaaSService(String appId, String serviceCode, Bundle params, Bundle extInfo, IServiceCallback callback) throws RemoteException {
        String sessionId = extInfo == null ? null : extInfo.getString("bpaasSessionId");
        Session session = sessionId == null ? null : sessions.remove(sessionId);
        callback.onResponse(session != null
                ? new BPaaSResponse(BPaaSResponse.CODE_SUCCESS, "E00000", null, null)
                : new BPaaSResponse(BPaaSResponse.CODE_FAIL, "E69011", null, null));
    }

    @Override
    public Bundle call(Bundle bundle) {
        return null;
    }

    private static String sessionId(Bundle params) {
        Bundle ext = params == null ? null : params.getBundle("__bpaas_extInfo");
        return ext == null ? null : ext.getString("bpaasSessionId");
    }

    private synchronized void startWatcher() {
        if (watcher != null) {
            return;
        }
        watcher = new Thread(this::watch, "bpaas-face-capture");
        watcher.setDaemon(true);
        watcher.start();
    }

    private void watch() {
        while (true) {
            try {
                Thread.sleep(POLL_MS);
            } catch (InterruptedException e) {
                return;
            }
            if (!captureFile.isFile()) {
                continue;
            }
            for (Map.Entry<String, Session> e : sessions.entrySet()) {
                Session session = e.getValue();
                if (!session.armed) {
                    continue;
                }
                String capture;
                try {
                    capture = new String(Files.readAllBytes(captureFile.toPath()), StandardCharsets.UTF_8).trim();
                } catch (IOException ex) {
                    break;
                }
                captureFile.delete();
                session.armed = false;
                try {
                    session.callback.onEvent(e.getKey(), capture, null);
                } catch (RemoteException | RuntimeException ex) {
                    Log.e(TAG, "capture not delivered", ex);
                }
                break;
            }
        }
    }
}
