// Stand-in for the com.wsm.comlib USB serial library (vendor, on no public registry): receives what the scanner sends.
package com.wsm.comlib.callback;

public interface SerialPortDataListener {
    /** raw bytes of one read */
    void onOriginalDataReceived(byte status, byte[] bytes, int length);

    /** the same read as text */
    void onDataReceived(byte status, String dataMessage);
}
