// Stand-in for the Zenridex TPS550 device SDK (com.zenridex.tps550.api, vendor, on no public registry): system properties through android.os.SystemProperties.
package com.zenridex.tps550.api.util;

import java.lang.reflect.Method;

public final class SystemUtil {
    private SystemUtil() {
    }

    public static String getProperty(String key, String defaultValue) {
        try {
            Method get = Class.forName("android.os.SystemProperties").getMethod("get", String.class, String.class);
            return (String) get.invoke(null, key, defaultValue);
        } catch (ReflectiveOperationException | RuntimeException e) {
            return defaultValue;
        }
    }

    public static void setProperty(String key, String value) {
        try {
            Method set = Class.forName("android.os.SystemProperties").getMethod("set", String.class, String.class);
            set.invoke(null, key, value);
        } catch (ReflectiveOperationException | RuntimeException e) {
            // not allowed for this process: the property stays unchanged
        }
    }

    /** The vendor's model name (ro.internal.model), "" if unset. */
    public static String getInternalModel() {
        return getProperty("ro.internal.model", "");
    }
}
