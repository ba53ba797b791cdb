// Stand-in for the com.wsm.comlib USB serial library (vendor, on no public registry): the USB scan gun. Its "hardware" input is a scan file: each line written to it is one scanned code, delivered (with CR LF, as the scanner sends it) to the data listener, after which the file is removed.
// The scan file is the system property wsm.scan.file, else <files dir>/devices/scan.txt; a watcher thread checks it every 100 ms while the port is open.
package com.wsm.comlib;

import android.content.Context;

import com.wsm.comlib.callback.ScanTriggerListener;
import com.wsm.comlib.callback.SerialPortDataListener;
import com.wsm.comlib.callback.UsbStatusChangeListener;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

public class SerialPortManager {
    public static final String SCAN_FILE_PROPERTY = "wsm.scan.file";
    private static final long POLL_MS = 100;
    private static final SerialPortManager INSTANCE = new SerialPortManager();

    private Thread watcher;
    private File scanFile;
    private ScanTriggerListener triggerListener;

    private SerialPortManager() {
    }

    public static SerialPortManager getInstance() {
        return INSTANCE;
    }

    public synchronized void openSerialPort(Context context, UsbStatusChangeListener statusListener, SerialPortDataListener dataListener) {
        closeSerialPort();
        String path = System.getProperty(SCAN_FILE_PROPERTY);
        File file = path == null || path.isEmpty() ? new File(new File(context.getFilesDir(), "devices"), "scan.txt") : new File(path);
        File dir = file.getParentFile();
        if (dir != null && !dir.isDirectory() && !dir.mkdirs()) {
            if (statusListener != null) statusListener.onStatusChange(2);
            return;
        }
        scanFile = file;
        Thread thread = new Thread(() -> watch(file, dataListener), "wsm-scan-watcher");
        thread.setDaemon(true);
        watcher = thread;
        thread.start();
        if (statusListener != null) statusListener.onStatusChange(0);
    }

    /** The scan file; null while closed. */
    public synchronized File getScanFile() {
        return scanFile;
    }

    public synchronized void scanTrigger(ScanTriggerListener listener) {
        triggerListener = listener;
    }

    public synchronized void closeSerialPort() {
        if (watcher != null) {
            watcher.interrupt();
            watcher = null;
        }
        scanFile = null;
    }

    private static void watch(File file, SerialPortDataListener listener) {
        while (!Thread.currentThread().isInterrupted()) {
            try {
                Thread.sleep(POLL_MS);
            } catch (InterruptedException e) {
                return;
            }
            if (!file.isFile()) {
                continue;
            }
            List<String> lines;
            try {
                lines = Files.readAllLines(file.toPath(), StandardCharsets.UTF_8);
            } catch (IOException e) {
                continue;
            }
            file.delete();
            for (String line : lines) {
                if (line.isEmpty() || listener == null) {
                    continue;
                }
                byte[] bytes = (line + "\r\n").getBytes(StandardCharsets.UTF_8);
                listener.onOriginalDataReceived((byte) 0, bytes, bytes.length);
                listener.onDataReceived((byte) 0, line);
            }
        }
    }
}
