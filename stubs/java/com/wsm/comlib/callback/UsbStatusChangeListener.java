// Stand-in for the com.wsm.comlib USB serial library (vendor, on no public registry): USB link state (0 connected and permitted, 1 not permitted, 2 no device, 3 disconnected, 4 USB not supported).
package com.wsm.comlib.callback;

public interface UsbStatusChangeListener {
    void onStatusChange(int status);
}
