// Stand-in for the Alipay IoT BPaaS client SDK (com.alipay.iot.bpaas.api; vendor AAR, on no public registry): counts consecutive errors and gives the delay step for the count (the last step repeats).
package com.alipay.iot.bpaas.api.utils;

public class ErrorDelayCounter {
    private final int[] delays;
    private int errorCount;

    public ErrorDelayCounter(int... delays) {
        this.delays = delays;
    }

    public synchronized int incrementAndGetDelay() {
        errorCount++;
        return delays.length == 0 ? 0 : delays[Math.min(errorCount, delays.length) - 1];
    }

    public synchronized int getErrorCount() {
        return errorCount;
    }

    public synchronized void clearError() {
        errorCount = 0;
    }
}
