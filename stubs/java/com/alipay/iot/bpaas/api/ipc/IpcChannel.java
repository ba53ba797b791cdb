// Stand-in for the Alipay IoT BPaaS client SDK (com.alipay.iot.bpaas.api; vendor AAR, on no public registry): a connection to the BPaaS service.
package com.alipay.iot.bpaas.api.ipc;

public interface IpcChannel {
    boolean isConnected();

    boolean isConnecting();

    void connect();
}
