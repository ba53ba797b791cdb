// Stand-in for the com.wsm.comlib USB serial library (vendor, on no public registry): state of the scanner's trigger.
package com.wsm.comlib.callback;

public interface ScanTriggerListener {
    void onStatusChange(int status);
}
