// Stand-in for the Zenridex TPS550 device SDK (com.zenridex.tps550.api, vendor, on no public registry): power and LED lines of the device's modules (GPIO). There are no such lines here: each call records the requested level, which getLevel reads back.
package com.zenridex.tps550.api.fingerprint;

import java.util.HashMap;
import java.util.Map;

public final class FingerPrint {
    private static final Map<String, Integer> LEVELS = new HashMap<>();

    private FingerPrint() {
    }

    public static synchronized int C1_resetPrinter(int level) {
        LEVELS.put("C1_resetPrinter", level);
        return 0;
    }

    public static synchronized int C1B80mmPrinterPowerControl(int level) {
        LEVELS.put("C1B80mmPrinterPowerControl", level);
        return 0;
    }

    public static synchronized int TPS711LedControl(int led, int level) {
        LEVELS.put("TPS711LedControl" + led, level);
        return 0;
    }

    /** last level set on a line, -1 if never set */
    public static synchronized int getLevel(String line) {
        Integer level = LEVELS.get(line);
        return level == null ? -1 : level;
    }
}
