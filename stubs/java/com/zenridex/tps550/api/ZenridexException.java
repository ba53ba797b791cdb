// Stand-in for the Zenridex TPS550 device SDK (com.zenridex.tps550.api, vendor, on no public registry): base of the SDK's checked errors.
package com.zenridex.tps550.api;

public class ZenridexException extends Exception {
    public ZenridexException() {
        super();
    }

    public ZenridexException(String detailMessage) {
        super(detailMessage);
    }
}
