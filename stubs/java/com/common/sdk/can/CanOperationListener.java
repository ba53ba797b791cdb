// Stand-in for the device vendor SDK com.common.sdk.can (vendor, on no public registry): receives each frame read from the CAN bus.
package com.common.sdk.can;

public interface CanOperationListener {
    void canInput(CanRecvInfo canRecvInfo);
}
