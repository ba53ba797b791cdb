// Stand-in for the Zenridex TPS550 device SDK (com.zenridex.tps550.api, vendor, on no public registry): the printer is out of paper.
package com.zenridex.tps550.api.printer;

import com.zenridex.tps550.api.ZenridexException;

public class NoPaperException extends ZenridexException {
    public NoPaperException() {
        super();
    }
}
