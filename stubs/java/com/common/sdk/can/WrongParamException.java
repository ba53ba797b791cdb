// Stand-in for the device vendor SDK com.common.sdk.can (vendor, on no public registry): a CAN send with bad arguments.
package com.common.sdk.can;

public class WrongParamException extends Exception {
    public WrongParamException() {
        super();
    }
}
