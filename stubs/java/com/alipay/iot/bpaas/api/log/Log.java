// Stand-in for the Alipay IoT BPaaS client SDK (com.alipay.iot.bpaas.api; vendor AAR, on no public registry): the SDK's log, written to android.util.Log unless a Logger is set.
package com.alipay.iot.bpaas.api.log;

public final class Log {
    private static volatile Logger logger;

    private Log() {
    }

    public static void setLogger(Logger l) {
        logger = l;
    }

    private static void log(int priority, String tag, String message, Throwable t) {
        Logger l = logger;
        if (l != null) {
            l.log(priority, tag, message, t);
        } else {
            android.util.Log.println(priority, tag, t == null ? String.valueOf(message) : message + "\n" + android.util.Log.getStackTraceString(t));
        }
    }

    public static void d(String tag, String message) { log(android.util.Log.DEBUG, tag, message, null); }
    public static void i(String tag, String message) { log(android.util.Log.INFO, tag, message, null); }
    public static void w(String tag, String message) { log(android.util.Log.WARN, tag, message, null); }
    public static void w(String tag, String message, Throwable t) { log(android.util.Log.WARN, tag, message, t); }
    public static void e(String tag, String message) { log(android.util.Log.ERROR, tag, message, null); }
    public static void e(String tag, Throwable t) { log(android.util.Log.ERROR, tag, "", t); }
    public static void e(String tag, String message, Throwable t) { log(android.util.Log.ERROR, tag, message, t); }
}
