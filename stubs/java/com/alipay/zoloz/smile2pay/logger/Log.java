// Stand-in for the Alipay zoloz smile2pay SDK (com.alipay.zoloz; vendor AAR, on no public registry): the SDK's log, written to android.util.Log.
package com.alipay.zoloz.smile2pay.logger;

public final class Log {
    private Log() {
    }

    public static void i(String tag, String message) {
        android.util.Log.i(tag, String.valueOf(message));
    }

    public static void w(String tag, Throwable t) {
        android.util.Log.w(tag, t);
    }
}
