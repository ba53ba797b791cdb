/*
 * Drives a built-in USB printer through the Print library: it finds the device, opens its port,
 * sends raw command bytes and prints bitmaps. connectUSB registers the broadcast receiver once,
 * then scans attached devices for the printer's product and vendor id. If permission is already
 * held it opens the port directly; otherwise it asks for permission, and the receiver opens the
 * port when the grant arrives. The receiver also closes the port when a printer-class device
 * detaches and reconnects on attach after an earlier connection. mContext, the device fields and
 * both flags are shared by these paths, and disconnectUSB undoes the registration and closes the
 * port.
 */
package com.zenridex.tps550.api.printer;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.os.Build;
import android.util.Log;

import com.zenridex.tps550.api.fingerprint.FingerPrint;
import com.zenridex.tps550.api.util.StringUtil;
import com.zenridex.tps550.api.util.SystemUtil;

import java.util.HashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import print.Print;

public class PortPrinter {

    /**
     * Taken from the first connectUSB call and kept afterwards, so later calls with another
     * context do not replace it.
     */
    Context mContext;

    private UsbDevice usbReaderPrintTest = null;
    private android.hardware.usb.UsbManager mUsbManagerPrintTest = null;

    /**
     * Nothing in this class sets it back to false, so after one connection every attach broadcast
     * triggers connectUSB again.
     */
    boolean hasConnect = false;

    /**
     * Prevents a second registerReceiver call; disconnectUSB clears it, so the next connectUSB
     * registers again.
     */
    boolean hasRegBroadcast = false;

    private BroadcastReceiver mUsbReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                String action = intent.getAction();
                Log.d("long", "mUsbReceiver action[" + action + "]");
                // This is the reply to requestPermission in connectUSB; the device comes from the
                // intent extras rather than from the earlier scan.
                if (ACTION_USB_PERMISSION.equals(action)) {
                    synchronized (this) {
                        usbReaderPrintTest = (UsbDevice) intent.getParcelableExtra(UsbManager.EXTRA_DEVICE);
                        if (intent.getBooleanExtra(UsbManager.EXTRA_PERMISSION_GRANTED, false)) {
                            // Here a non-zero PortOpen result is treated as a successful
                            // connection.
                            int ret = Print.PortOpen(mContext, usbReaderPrintTest);
                            if (ret != 0) {
                                Log.d("long", "connect success 2");
                                hasConnect = true;
                            } else {
                                Log.d("long", "connect fail 2");
                            }
                        }
                    }
                } else if (UsbManager.ACTION_USB_DEVICE_DETACHED.equals(action)) {
                    usbReaderPrintTest = (UsbDevice) intent.getParcelableExtra(UsbManager.EXTRA_DEVICE);
                    if (usbReaderPrintTest != null) {
                        // The port is closed only if the detached device exposes a printer-class
                        // interface, so unplugging unrelated USB devices leaves it open.
                        int cntInterface = usbReaderPrintTest.getInterfaceCount();

                        for (int i = 0; i < cntInterface; i++) {
                            UsbInterface usbInterface = usbReaderPrintTest.getInterface(i);
                            int inClass = usbInterface.getInterfaceClass();
                            // 7 is the USB printer interface class
                            if (inClass == 7) {
                                int closeResult = Print.PortClose();
                                Log.d("long", "mUsbReceiver detach closeResult[" + closeResult + "]");
                            }
                        }
                    }
                } else if (UsbManager.ACTION_USB_DEVICE_ATTACHED.equals(action)) {
                    // Reconnecting rescans the device list, so the attached device need not be the
                    // same object as before.
                    if (hasConnect) {
                        Log.d("long", "mUsbReceiver attach connectUSB again");
                        connectUSB(mContext);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * The same string is used by the filter in regBroadcast and by the PendingIntent, so
     * permission replies reach mUsbReceiver.
     */
    private static final String ACTION_USB_PERMISSION = "com.android.example.USB_PERMISSION";

    private ExecutorService executorService = Executors.newSingleThreadExecutor();

    public void connectUSB(Context context) {
        try {
            // Cleared first so that a scan finding no printer leaves no device from an earlier
            // call.
            usbReaderPrintTest = null;
            mUsbManagerPrintTest = null;
            if (mContext == null) {
                mContext = context;
            }

            if (!hasRegBroadcast) {
                regBroadcast();
            }

            PendingIntent mPermissionIntent = null;
            // Above SDK 30 the intent is made explicit to this package and mutable, so the system
            // can add the device and grant extras to it.
            if(Build.VERSION.SDK_INT > 30){
                mPermissionIntent = PendingIntent.getBroadcast(mContext, 0, new Intent(ACTION_USB_PERMISSION).setPackage(mContext.getPackageName()),PendingIntent.FLAG_MUTABLE);
            }else {
                mPermissionIntent = PendingIntent.getBroadcast(mContext, 0, new Intent(ACTION_USB_PERMISSION), 0);
            }

            mUsbManagerPrintTest = (UsbManager) mContext.getSystemService(Context.USB_SERVICE);
            HashMap<String, UsbDevice> mDeviceList = mUsbManagerPrintTest.getDeviceList();
            // For a matching device that already has permission, the port is opened and the method
            // returns. Without permission, a request is sent and the loop goes on.
            for (UsbDevice device : mDeviceList.values()) {
                int product = device.getProductId();
                int vendor = device.getVendorId();
                // the built-in printer's USB product and vendor ids
                if (product == 0x028d && vendor == 0x28e9) {
                    usbReaderPrintTest = device;
                    if (mUsbManagerPrintTest.hasPermission(device)) {
                        int ret = Print.PortOpen(mContext, usbReaderPrintTest);
                        Log.d("long", "PortOpen ret=" + ret);
                        hasConnect = true;
                        return;
                    }
                    mUsbManagerPrintTest.requestPermission(device, mPermissionIntent);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void disconnectUSB() {
        // If connectUSB never ran, mContext is null and this does nothing, not even closing the
        // port.
        if (mContext != null) {
            if (mUsbReceiver != null && hasRegBroadcast) {
                mContext.unregisterReceiver(mUsbReceiver);
                hasRegBroadcast = false;
            }
            try {
                Print.PortClose();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public byte[] sendCommandUSB(byte[] data, int timeout) {
        return sendCommandUSB(data, timeout, true);
    }

    /**
     * With needReset false, the data is only written and null is returned. Otherwise the method
     * reads for up to timeout and returns what was read. An empty reply power-cycles the printer,
     * which blocks about four more seconds.
     */
    public byte[] sendCommandUSB(byte[] data, int timeout, boolean needReset) {
        byte[] receiveData = null;
        try {
            // Only payloads under 64 bytes are logged as hex, keeping long image or bulk commands
            // out of the log.
            if (data != null && data.length < 64) {
                Log.d("long", "send[" + StringUtil.toHexString(data) + "]");
            }

            Print.WriteData(data);

            Log.d("long", "write complere -------------");

            if (needReset) {
                receiveData = Print.ReadData(timeout);

                String recHex = StringUtil.toHexString(receiveData);
                Log.d("long", "after ReadData timeout [" + timeout + "] needReset[" + needReset + "] receive[" + recHex + "]");
                if ("".equals(recHex)) {
                    // no response: power-cycle the printer
                    Log.d("long", "reset");

                    String model = SystemUtil.getProperty("ro.internal.model", "");

                    // The ro.internal.model property picks the power control call; the same
                    // three-way choice is repeated below with 1 to switch power back on.
                    if ("C2".equals(model) || "C1P".equals(model) || "C1".equals(model) || "C1Pro".equals(model) || "C1S".equals(model)) {
                        FingerPrint.C1_resetPrinter(0);
                    } else if ("C1B".equals(model)) {
                        FingerPrint.C1B80mmPrinterPowerControl(0);
                    } else {
                        FingerPrint.TPS711LedControl(4, 0);
                    }

                    // Power stays off for one second, then three seconds are allowed after
                    // power-on before the caller continues.
                    Thread.sleep(1000);

                    if ("C2".equals(model) || "C1P".equals(model) || "C1".equals(model) || "C1Pro".equals(model) || "C1S".equals(model)) {
                        FingerPrint.C1_resetPrinter(1);
                    } else if ("C1B".equals(model)) {
                        FingerPrint.C1B80mmPrinterPowerControl(1);
                    } else {
                        FingerPrint.TPS711LedControl(4, 1);
                    }

                    Thread.sleep(3000);
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return receiveData;
    }

    /**
     * Needs mContext set, which connectUSB does before calling this.
     */
    private void regBroadcast() {
        IntentFilter filter = new IntentFilter(ACTION_USB_PERMISSION);
        filter.addAction(UsbManager.ACTION_USB_DEVICE_DETACHED);
        filter.addAction(UsbManager.ACTION_USB_DEVICE_ATTACHED);
        mContext.registerReceiver(mUsbReceiver, filter);
        hasRegBroadcast = true;
    }

    /**
     * print image
     */
    public void printImage(Bitmap bit) {
        try {
            int ret = Print.PrintBitmap(bit, 0, 0);

            // The persistent print counter goes up only on a non-negative result, for example "41"
            // becomes "42". A non-numeric stored value throws, the empty catch swallows it, and
            // the count is not updated.
            if (ret >= 0) {
                String printCount = SystemUtil.getProperty("persist.print.count", "0");
                SystemUtil.setProperty("persist.print.count", (Long.valueOf(printCount) + 1) + "");
            }
        } catch (Exception e) {
        }
        // The bitmap is released whether or not printing worked, so callers must not use it after
        // this call.
        bit.recycle();
        bit.recycle();
    }
}
