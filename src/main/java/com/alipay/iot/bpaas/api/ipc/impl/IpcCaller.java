/*
 * Packs a typed request into a Bundle and sends it to the BPaaS service through its generic call
 * method. Builder collects the type, method, app id, extra bundle and any string or binder
 * entries. build then writes the reserved keys and hands its Bundle to a new IpcCaller, which can
 * send that Bundle any number of times.
 */
package com.alipay.iot.bpaas.api.ipc.impl;

import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;

import com.alipay.iot.bpaas.api.IBPaaSService2;
import com.alipay.iot.bpaas.api.log.Log;

public final class IpcCaller {
    private final static String TAG = "IpcCaller";
    /**
     * This is the Builder's own Bundle, not a copy, so puts on the Builder after build change what
     * this caller sends.
     */
    private final Bundle mBundle;

    private IpcCaller(Bundle bundle) {
        this.mBundle = bundle;
    }

    public Bundle send(IBPaaSService2 service) throws RemoteException {
        return service.call(mBundle);
    }

    /**
     * Returns null when the remote call throws, so callers cannot tell a failure from a null
     * reply.
     */
    public Bundle sendWithoutThrow(IBPaaSService2 service) {
        try {
            return service.call(mBundle);
        } catch (RemoteException e) {
            Log.e(TAG, e);
            return null;
        }
    }

    public final static class Builder {
        private String appId;
        private CallType type;
        private String method;
        private final Bundle bundle;
        private Bundle extra;

        public static Builder create(CallType type, String method) {
            Builder builder = new Builder();
            return builder.setType(type).setMethod(method);
        }

        public Builder() {
            bundle = new Bundle();
        }

        public Builder setMethod(String method) {
            this.method = method;
            return this;
        }

        public Builder setType(CallType type) {
            this.type = type;
            return this;
        }

        /**
         * A null key is ignored, and a repeated key replaces the earlier value.
         */
        public Builder put(String key, String value) {
            if (key != null)
                bundle.putString(key, value);
            return this;
        }

        public Builder put(String key, IBinder value) {
            if (key != null)
                bundle.putBinder(key, value);
            return this;
        }

        public Builder setAppId(String appId) {
            this.appId = appId;
            return this;
        }

        public Builder setExtra(Bundle extra) {
            this.extra = extra;
            return this;
        }

        public IpcCaller build() {
            // Reserved keys are written last. A put using __type__ is always overwritten. A put
            // using __method__, __appId__ or __extra__ is overwritten when the matching field is
            // set. A null type is sent as the value of TYPE_UNKNOWN.
            bundle.putInt("__type__", (type == null ? CallType.TYPE_UNKNOWN : type).getValue());
            if (method != null) {
                bundle.putString("__method__", method);
            }
            if (appId != null) {
                bundle.putString("__appId__", appId);
            }
            if (extra != null) {
                bundle.putBundle("__extra__", extra);
            }
            // The timestamp is taken at build time, not at send time, so repeated sends carry the
            // same value.
            bundle.putLong("bpaasStartTimestamp", System.currentTimeMillis());
            return new IpcCaller(bundle);
        }
    }
}
