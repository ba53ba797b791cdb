// Stand-in for the Zenridex TPS550 device SDK (com.zenridex.tps550.api, vendor, on no public registry): a serial port opened as its device file (baud rate and flags are the driver's settings, which a plain file cannot set); open fails with an IOException when the port does not exist.
package com.zenridex.tps550.api.serial;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class Serial {
    private final FileInputStream inputStream;
    private final FileOutputStream outputStream;

    public Serial(String port, int baudrate, int flags) throws SecurityException, IOException {
        File device = new File(port);
        if (!device.exists()) {
            throw new IOException("no serial port " + port);
        }
        if (!device.canRead() || !device.canWrite()) {
            throw new SecurityException("no access to " + port);
        }
        inputStream = new FileInputStream(device);
        outputStream = new FileOutputStream(device);
    }

    public InputStream getInputStream() {
        return inputStream;
    }

    public OutputStream getOutputStream() {
        return outputStream;
    }

    public void close() {
        try {
            inputStream.close();
        } catch (IOException ignored) {
        }
        try {
            outputStream.close();
        } catch (IOException ignored) {
        }
    }
}
