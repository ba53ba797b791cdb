/*
 * Receives pushes from the BPaaS service through the IReceiver binder interface and passes
 * subscription messages to SubscriberManager on the main thread. onReceive reads the call type
 * from the bundle and hands subscribe messages to onSubscribe. onSubscribe copies out the topic,
 * data and extra before it posts.
 */
package com.alipay.iot.bpaas.api.ipc.impl;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.alipay.iot.bpaas.api.IReceiver;
import com.alipay.iot.bpaas.api.log.Log;
import com.alipay.iot.bpaas.api.manager.SubscriberManager;

public class IpcReceiver extends IReceiver.Stub {
    private static final String TAG = "IpcReceiver";
    /**
     * Tied to the main looper, so each push reaches SubscriberManager on the main thread,
     * whichever thread delivers the binder call.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    private void onSubscribe(Bundle bundle) {
        // The values are read here, before posting, so the Runnable holds only the extracted
        // values.
        final String topic = bundle.getString("__topic__");
        final String msgData = bundle.getString("__data__");
        final Bundle extData = bundle.getBundle("__extra__");
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                SubscriberManager.getInstance().push(topic, msgData, extData);
            }
        });
    }

    @Override
    public void onReceive(Bundle bundle) {
        Log.i(TAG, "onReceive " + bundle);
        try {
            if (bundle != null) {
                // A bundle without __type__ is read as 0.
                int typeIndex = bundle.getInt("__type__", 0);
                CallType type = CallType.get(typeIndex);
                // Only subscribe messages are acted on; other types and a null bundle are dropped.
                switch (type) {
                    case TYPE_SUBSCRIBE:
                        onSubscribe(bundle);
                        break;
                    default:
                        break;
                }
            }
        } catch (Throwable e) {
            // Any exception during dispatch is logged and not passed back to the remote sender.
            Log.e(TAG, "onReceive error", e);
        }
    }
}
