// Stand-in for the Zenridex TPS550 device SDK (com.zenridex.tps550.api, vendor, on no public registry): the device or a system call failed.
package com.zenridex.tps550.api;

public class InternalErrorException extends ZenridexException {
    public InternalErrorException() {
        super();
    }

    public InternalErrorException(String detailMessage) {
        super(detailMessage);
    }
}
