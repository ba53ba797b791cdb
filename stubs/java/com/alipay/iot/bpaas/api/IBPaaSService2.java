// Stand-in for the Alipay IoT BPaaS client SDK (com.alipay.iot.bpaas.api; vendor AAR, on no public registry): the interface of the BPaaS service (an AIDL service of the Alipay IoT system app on a device; here answered in-process by BPaaSServiceStandIn).
package com.alipay.iot.bpaas.api;

import android.os.Bundle;
import android.os.IInterface;
import android.os.RemoteException;

import com.alipay.iot.bpaas.api.app.AppInfo;
import com.alipay.iot.bpaas.api.service.IInitCallback;
import com.alipay.iot.bpaas.api.service.IServiceCallback;

public interface IBPaaSService2 extends IInterface {
    void init(Bundle extInfo, IInitCallback callback) throws RemoteException;

    void startService(String appId, String serviceCode, AppInfo appInfo, Bundle params, IServiceCallback callback) throws RemoteException;

    void invoke(String appId, String serviceCode, AppInfo appInfo, Bundle params, IServiceCallback callback) throws RemoteException;

    void stopBPaaSService(String appId, String serviceCode, Bundle params, Bundle extInfo, IServiceCallback callback) throws RemoteException;

    Bundle call(Bundle bundle) throws RemoteException;
}
