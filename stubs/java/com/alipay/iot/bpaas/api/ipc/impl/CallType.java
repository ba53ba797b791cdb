// Stand-in for the Alipay IoT BPaaS client SDK (com.alipay.iot.bpaas.api; vendor AAR, on no public registry): kind of a generic call/push between app and BPaaS service.
package com.alipay.iot.bpaas.api.ipc.impl;

public enum CallType {
    TYPE_UNKNOWN(0),
    TYPE_SUBSCRIBE(1);

    private final int value;

    CallType(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    public static CallType get(int value) {
        for (CallType t : values()) {
            if (t.value == value) return t;
        }
        return TYPE_UNKNOWN;
    }
}
