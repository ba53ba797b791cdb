// Stand-in for the Alipay IoT BPaaS client SDK (com.alipay.iot.bpaas.api; vendor AAR, on no public registry): helpers: a Map as a Bundle, and new session ids.
package com.alipay.iot.bpaas.api.utils;

import android.os.Bundle;

import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

public final class BPaaSUtils {
    private static final AtomicLong COUNTER = new AtomicLong();

    private BPaaSUtils() {
    }

    /** Each value under its key with its own type; other types as their toString(). */
    public static Bundle map2Bundle(Map<String, Object> map) {
        Bundle bundle = new Bundle();
        if (map == null) {
            return bundle;
        }
        for (Map.Entry<String, Object> e : map.entrySet()) {
            String key = e.getKey();
            Object v = e.getValue();
            if (v == null || v instanceof String) bundle.putString(key, (String) v);
            else if (v instanceof Integer) bundle.putInt(key, (Integer) v);
            else if (v instanceof Long) bundle.putLong(key, (Long) v);
            else if (v instanceof Boolean) bundle.putBoolean(key, (Boolean) v);
            else if (v instanceof Double) bundle.putDouble(key, (Double) v);
            else if (v instanceof Float) bundle.putFloat(key, (Float) v);
            else if (v instanceof byte[]) bundle.putByteArray(key, (byte[]) v);
            else if (v instanceof Bundle) bundle.putBundle(key, (Bundle) v);
            else bundle.putString(key, v.toString());
        }
        return bundle;
    }

    /** A new id for one started service: appId, service code, time and a counter. */
    public static String sessionId(String appId, String serviceCode) {
        return appId + "_" + serviceCode + "_" + System.currentTimeMillis() + "_" + COUNTER.incrementAndGet();
    }
}
