// Stand-in for the Alipay IoT BPaaS client SDK (com.alipay.iot.bpaas.api; vendor AAR, on no public registry): the outcome of one request to the BPaaS service.
package com.alipay.iot.bpaas.api.ipc;

public class IpcResponse<T> {
    public boolean success;
    public int errCode;
    public String subCode;
    public T result;

    @Override
    public String toString() {
        return "IpcResponse{success=" + success + ", errCode=" + errCode + ", subCode=" + subCode + ", result=" + result + "}";
    }
}
