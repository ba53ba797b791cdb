// Stand-in for the Alipay IoT BPaaS client SDK (com.alipay.iot.bpaas.api; vendor AAR, on no public registry): told about the connection to the BPaaS service.
package com.alipay.iot.bpaas.api.ipc;

public interface IpcListener {
    void onConnected(IpcChannel channel);

    void onConnectionFailed(IpcChannel channel);

    void onDisconnected(IpcChannel channel);
}
