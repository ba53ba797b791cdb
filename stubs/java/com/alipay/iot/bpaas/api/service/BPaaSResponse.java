// Stand-in for the Alipay IoT BPaaS client SDK (com.alipay.iot.bpaas.api; vendor AAR, on no public registry): the response of a BPaaS service call: code (1000 success, 1001 failure), sub code, result and extra data.
package com.alipay.iot.bpaas.api.service;

import android.os.Bundle;

public class BPaaSResponse {
    public static final int CODE_SUCCESS = 1000;
    public static final int CODE_FAIL = 1001;

    private final int code;
    private final String subCode;
    private final Bundle result;
    private final Bundle extInfo;

    public BPaaSResponse(int code, String subCode, Bundle result, Bundle extInfo) {
        this.code = code;
        this.subCode = subCode;
        this.result = result;
        this.extInfo = extInfo;
    }

    public int getCode() { return code; }
    public String getSubCode() { return subCode; }
    public Bundle getResult() { return result; }
    public Bundle getExtInfo() { return extInfo; }

    @Override
    public String toString() {
        return "BPaaSResponse{code=" + code + ", subCode=" + subCode + ", result=" + result + "}";
    }
}
