// Stand-in for the Zenridex TPS550 device SDK (com.zenridex.tps550.api, vendor, on no public registry): the same device shell runner as the com.common.apiutil stand-in, which this one extends: runs a command in the device's shell (/system/bin/sh, or su for root) and returns exit code and output. Where there is no device shell (this JVM host) or no su, the command is not run and the result is -1 with the reason in errorMsg, so no device command (reboot, ip link …) reaches the host.
package com.zenridex.tps550.api.util;

public final class ShellUtils extends com.common.apiutil.util.ShellUtils {
    private ShellUtils() {
    }
}
