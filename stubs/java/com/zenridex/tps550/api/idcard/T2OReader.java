// Stand-in for the Zenridex TPS550 device SDK (com.zenridex.tps550.api, vendor, on no public registry): the T2O ID-card reader with its small display. A card is "placed" by writing a card file (UTF-8 key=value lines: name, sex, nation, born, address, no, apartment, period, and optional head_photo = path of an image file); checkIdCard reads it, removes it (the card is taken) and returns the card.
// The card file is the system property zenridex.idcard.file, else <files dir of the context given to openReader>/devices/idcard.txt.
// showFrame "shows" an image file by decoding it (the last shown frame is kept); there is no module to update.
package com.zenridex.tps550.api.idcard;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.zenridex.tps550.api.DeviceNotOpenException;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Properties;

public class T2OReader {
    public static final String CARD_FILE_PROPERTY = "zenridex.idcard.file";
    private static final long POLL_MS = 100;

    private File cardFile;
    private Bitmap frame;

    public T2OReader() {
    }

    public boolean openReader(Context context) {
        String path = System.getProperty(CARD_FILE_PROPERTY);
        if (path == null || path.isEmpty()) {
            if (context == null) {
                return false;
            }
            path = new File(new File(context.getFilesDir(), "devices"), "idcard.txt").getPath();
        }
        cardFile = new File(path);
        File dir = cardFile.getParentFile();
        return dir == null || dir.isDirectory() || dir.mkdirs();
    }

    public void closeReader() {
        cardFile = null;
        frame = null;
    }

    /** Where a card is placed; null while closed. */
    public File getCardFile() {
        return cardFile;
    }

    public String getVersion() {
        return cardFile == null ? "" : "T2O stand-in 1.0";
    }

    /**
     * Waits up to timeoutMs for a card and returns it, or null if none was placed in time.
     * A card file that cannot be parsed is removed and yields null.
     */
    public IdentityMsg checkIdCard(int timeoutMs) throws DeviceNotOpenException, InterruptedException {
        File file = cardFile;
        if (file == null) {
            throw new DeviceNotOpenException();
        }
        long deadline = System.currentTimeMillis() + Math.max(0, timeoutMs);
        while (!file.isFile()) {
            if (System.currentTimeMillis() >= deadline) {
                return null;
            }
            Thread.sleep(POLL_MS);
        }
        try {
            return readCard(file);
        } catch (IOException e) {
            return null;
        } finally {
            file.delete();
        }
    }

    private static IdentityMsg readCard(File file) throws IOException {
        Properties p = new Properties();
        try (InputStreamReader in = new InputStreamReader(new FileInputStream(file), StandardCharsets.UTF_8)) {
            p.load(in);
        }
        if (p.getProperty("no", "").trim().isEmpty()) {
            throw new IOException("card without number");
        }
        IdentityMsg msg = new IdentityMsg();
        msg.setName(p.getProperty("name", "").trim());
        msg.setSex(p.getProperty("sex", "").trim());
        msg.setNation(p.getProperty("nation", "").trim());
        msg.setBorn(p.getProperty("born", "").trim());
        msg.setAddress(p.getProperty("address", "").trim());
        msg.setNo(p.getProperty("no").trim());
        msg.setApartment(p.getProperty("apartment", "").trim());
        msg.setPeriod(p.getProperty("period", "").trim());
        String photo = p.getProperty("head_photo", "").trim();
        if (!photo.isEmpty()) {
            File photoFile = new File(photo);
            if (!photoFile.isAbsolute()) {
                photoFile = new File(file.getParentFile(), photo);
            }
            if (photoFile.isFile()) {
                msg.setHead_photo(Files.readAllBytes(photoFile.toPath()));
            }
        }
        return msg;
    }

    /** 0 shown, 1 reader not open, 3 no such file, 2 not an image. */
    public int showFrame(String fileName) {
        if (cardFile == null) {
            return 1;
        }
        if (fileName == null || !new File(fileName).isFile()) {
            return 3;
        }
        Bitmap bitmap = BitmapFactory.decodeFile(fileName);
        if (bitmap == null) {
            return 2;
        }
        frame = bitmap;
        return 0;
    }

    /** There is no USB module here to flash: always false. */
    public boolean usbModuleUpdate(Context context, String path) {
        return false;
    }
}
