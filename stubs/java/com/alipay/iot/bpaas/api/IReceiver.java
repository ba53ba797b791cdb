// Stand-in for the Alipay IoT BPaaS client SDK (com.alipay.iot.bpaas.api; vendor AAR, on no public registry): messages the BPaaS service pushes to the app (binder interface).
package com.alipay.iot.bpaas.api;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface IReceiver extends IInterface {
    void onReceive(Bundle bundle) throws RemoteException;

    abstract class Stub extends Binder implements IReceiver {
        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
