// Stand-in for the Zenridex TPS550 device SDK (com.zenridex.tps550.api, vendor, on no public registry): the print head is too hot.
package com.zenridex.tps550.api.printer;

import com.zenridex.tps550.api.ZenridexException;

public class OverHeatException extends ZenridexException {
    public OverHeatException() {
        super();
    }
}
