// Stand-in for the Alipay IoT BPaaS client SDK (com.alipay.iot.bpaas.api; vendor AAR, on no public registry): the client API that BPaaSApiImpl implements.
package com.alipay.iot.bpaas.api.service;

import android.os.Bundle;

import com.alipay.iot.bpaas.api.BPaaSInitCallback;
import com.alipay.iot.bpaas.api.app.AppInfo;
import com.alipay.iot.bpaas.api.ipc.IpcListener;
import com.alipay.iot.bpaas.api.ipc.impl.IpcCaller;
import com.alipay.iot.bpaas.api.service.impl.AppInitListener;

import java.util.Map;

public interface IBPaaSApi {
    void init(String appId, AppInfo app, Bundle params, long timeout, BPaaSInitCallback callback);

    String startService(String appId, String serviceCode, Bundle params, BPaaSCallback callback);

    void invoke(String appId, String serviceCode, Map<String, Object> params, String currentBPaaSSessionId, BPaaSCallback callback, boolean innerInvoke);

    void stopBPaaSService(String bpaasSessionId, String appId, String serviceCode, Bundle params, BPaaSCallback callback);

    void call(String appId, IpcCaller caller, Bundle params, BPaaSCallback callback);

    String getInitedAppId();

    boolean isConnected();

    void addAppInitedListener(AppInitListener listener);

    void removeAppInitedListener(AppInitListener listener);

    void addIpcListener(IpcListener listener);

    void removeIpcListener(IpcListener listener);
}
