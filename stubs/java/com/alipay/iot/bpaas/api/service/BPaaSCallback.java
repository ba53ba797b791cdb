// Stand-in for the Alipay IoT BPaaS client SDK (com.alipay.iot.bpaas.api; vendor AAR, on no public registry): events and the final response of a BPaaS service call.
package com.alipay.iot.bpaas.api.service;

import android.os.Bundle;

public interface BPaaSCallback {
    void onEvent(String bpaasSessionId, String event, Bundle extInfo);

    void onResponse(BPaaSResponse response);
}
