// Stand-in for the Baidu TTS SDK (com.baidu.tts, vendor jar + native .so, on no public registry): switch for the SDK's own log output.
package com.baidu.tts.chainofresponsibility.logger;

public final class LoggerProxy {
    private static volatile boolean printable;

    private LoggerProxy() {
    }

    public static void printable(boolean enable) {
        printable = enable;
    }

    public static boolean isPrintable() {
        return printable;
    }
}
