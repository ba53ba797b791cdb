// Stand-in for the Alipay IoT BPaaS client SDK (com.alipay.iot.bpaas.api; vendor AAR, on no public registry): result of initialising an app with the BPaaS service.
package com.alipay.iot.bpaas.api;

public interface BPaaSInitCallback {
    void onSuccess();

    void onFail(String subCode);
}
