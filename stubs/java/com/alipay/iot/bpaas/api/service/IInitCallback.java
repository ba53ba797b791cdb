// Stand-in for the Alipay IoT BPaaS client SDK (com.alipay.iot.bpaas.api; vendor AAR, on no public registry): the binder callback through which the BPaaS service answers init.
package com.alipay.iot.bpaas.api.service;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface IInitCallback extends IInterface {
    void onSuccess() throws RemoteException;

    void onFail(String subCode, String message) throws RemoteException;

    abstract class Stub extends Binder implements IInitCallback {
        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
