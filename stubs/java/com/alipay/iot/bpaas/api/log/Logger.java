// Stand-in for the Alipay IoT BPaaS client SDK (com.alipay.iot.bpaas.api; vendor AAR, on no public registry): where the SDK's log lines go.
package com.alipay.iot.bpaas.api.log;

public interface Logger {
    void log(int priority, String tag, String message, Throwable throwable);
}
