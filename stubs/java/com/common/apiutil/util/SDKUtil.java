// Stand-in for the device vendor system SDK com.common.apiutil (vendor, on no public registry): SDK initialisation; keeps the application context the other calls use.
package com.common.apiutil.util;

import android.content.Context;

public final class SDKUtil {
    private static Context context;

    private SDKUtil() {
    }

    public static synchronized void initSDK(Context ctx) {
        context = ctx.getApplicationContext() != null ? ctx.getApplicationContext() : ctx;
    }

    public static synchronized Context getContext() {
        return context;
    }
}
