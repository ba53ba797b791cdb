// Stand-in for the vendor USB printer SDK print.Print (vendor, on no public registry): a printer whose "paper" is a directory. PortOpen opens it (system property print.output.dir, else <files dir>/devices/printer); WriteData appends the raw ESC/POS bytes to paper.bin; PrintBitmap saves each image as print-<n>.png; ReadData answers the ESC/POS status requests last written (DLE EOT n, GS r n) with "ready, paper present", and nothing else.
package print;

import android.content.Context;
import android.graphics.Bitmap;
import android.hardware.usb.UsbDevice;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public final class Print {
    public static final String OUTPUT_DIR_PROPERTY = "print.output.dir";

    private static File paperDir;
    private static byte[] lastWrite;
    private static int printed;

    private Print() {
    }

    /** 0 opened, -1 no device or the paper directory cannot be made. */
    public static synchronized int PortOpen(Context context, UsbDevice device) {
        if (device == null || context == null) {
            return -1;
        }
        String path = System.getProperty(OUTPUT_DIR_PROPERTY);
        File dir = path == null || path.isEmpty() ? new File(new File(context.getFilesDir(), "devices"), "printer") : new File(path);
        if (!dir.isDirectory() && !dir.mkdirs()) {
            return -1;
        }
        paperDir = dir;
        return 0;
    }

    /** 0 closed, -1 was not open. */
    public static synchronized int PortClose() {
        if (paperDir == null) {
            return -1;
        }
        paperDir = null;
        lastWrite = null;
        return 0;
    }

    /** bytes written, or -1 when not open or the write failed */
    public static synchronized int WriteData(byte[] data) {
        if (paperDir == null || data == null) {
            return -1;
        }
        try (OutputStream out = new FileOutputStream(new File(paperDir, "paper.bin"), true)) {
            out.write(data);
        } catch (IOException e) {
            return -1;
        }
        lastWrite = data.clone();
        return data.length;
    }

    /** the printer's reply to the last status request; empty when there is none */
    public static synchronized byte[] ReadData(int timeout) {
        byte[] request = lastWrite;
        lastWrite = null;
        if (paperDir == null || request == null || request.length < 3) {
            return new byte[0];
        }
        int n = request.length;
        if (request[n - 3] == 0x10 && request[n - 2] == 0x04) {
            // DLE EOT: online, no error, paper present
            return new byte[]{0x12};
        }
        if (request[n - 3] == 0x1D && request[n - 2] == 0x72) {
            // GS r: paper sensor, paper present
            return new byte[]{0x00};
        }
        return new byte[0];
    }

    /** 0 printed, -1 not open, no bitmap or not saved */
    public static synchronized int PrintBitmap(Bitmap bitmap, int left, int top) {
        if (paperDir == null || bitmap == null) {
            return -1;
        }
        File file = new File(paperDir, "print-" + (++printed) + ".png");
        try (OutputStream out = new FileOutputStream(file)) {
            return bitmap.compress(Bitmap.CompressFormat.PNG, 100, out) ? 0 : -1;
        } catch (IOException e) {
            return -1;
        }
    }
}
