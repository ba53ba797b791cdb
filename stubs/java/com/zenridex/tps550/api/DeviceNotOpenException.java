// Stand-in for the Zenridex TPS550 device SDK (com.zenridex.tps550.api, vendor, on no public registry): the device was used before it was opened.
package com.zenridex.tps550.api;

public class DeviceNotOpenException extends ZenridexException {
    public DeviceNotOpenException() {
        super();
    }

    public DeviceNotOpenException(String detailMessage) {
        super(detailMessage);
    }
}
