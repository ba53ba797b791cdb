/*
 * Drives a USB printer whose print line is 384 pixels wide. start switches printer power on, polls
 * openReader for up to 10 seconds until a matching USB device is listed, then sends a start
 * command. Text and layout calls only queue tagged strings. printString replays that queue,
 * renders each text into a 384-pixel bitmap and hands it to print, which packs it to one bit per
 * pixel and streams it in framed packets. Every USB exchange goes through sendCommandUSB under one
 * lock, and large images are sent in order on a single-thread executor. Every public method except
 * stop, measureText and generateSingleRowTable calls checkHasOpenPrinter, so start must succeed
 * first.
 */
package com.zenridex.tps550.api.printer;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.os.Build;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.Log;

import com.zenridex.tps550.api.DeviceNotOpenException;
import com.zenridex.tps550.api.InternalErrorException;
import com.zenridex.tps550.api.ZenridexException;
import com.zenridex.tps550.api.fingerprint.FingerPrint;
import com.zenridex.tps550.api.util.SystemUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Per-instance state is the matched USB device, the queued text commands, the alignment used for
 * images and the data-frame header of the image being printed. stop only cuts power and leaves
 * usbReader set.
 */
public class Printer58mm {

    private static final int ARGB_MASK_BLUE = 0xFF;
    private static final int ARGB_MASK_GREEN = 0xFF << 8;
    private static final int ARGB_MASK_RED = 0xFF << 16;
    /**
     * Threshold for the 1-bit conversion in image2byte1WithCallback: a pixel stays blank only when
     * its red, green and blue values all exceed 128.
     */
    private static final int color = 128;
    private Context mContext;
    UsbManager mUsbManager;
    /**
     * Device found by openReader. Being non-null is the only condition checkHasOpenPrinter tests.
     */
    UsbDevice usbReader;
    /**
     * Each entry is a one-character tag followed by a value: "1" text, "2" text size, "3"
     * alignment, "4" left indent, "5" line space. reset and printString empty it.
     */
    private List<String> foreignLaunage_cmdList = new ArrayList<>();
    /**
     * The 16-byte data-frame header built in bitmapByteLength, whose length field counts the whole
     * packed image. It is prepended to the first block of a split image.
     */
    byte[] printerCMD;

    public Printer58mm(Context context) {
        this.mContext = context;
    }

    /**
     * Init the Printer
     *
     * @throws ZenridexException refer to {@link ZenridexException}
     */
    public void start(int type) throws ZenridexException {
        long startTime = System.currentTimeMillis();
        // open Printer power
        setPrinterPower(1);
        // openReader returns true as soon as a matching device is listed, even while permission is
        // still pending, so the loop can end before permission is granted. After 10 seconds of
        // misses usbReader stays null and checkHasOpenPrinter throws DeviceNotOpenException.
        while (!openReader(mContext) && ((System.currentTimeMillis() - startTime) < 10000)) {
            threadSleep(100);
        }
        checkHasOpenPrinter();
        // A type of 0 sends parameter byte 1, and any other type sends 0.
        byte cmd_Start = 0x00;
        if (type == 0) {
            cmd_Start = 0x01;
        }
        byte[] cmd = splicePrinterCMD((byte) 0x11, new byte[]{cmd_Start});
        byte[] result = sendCommandUSB(cmd, true);
        // Success needs a reply whose first byte after the 16-byte header is 0. A missing reply
        // counts as failure.
        if (!decodeBooleanResponse(result)) throw new InternalErrorException();
    }

    /**
     * Clear the pending print commands
     *
     * @throws ZenridexException refer to {@link ZenridexException}
     */
    public void reset() throws ZenridexException {
        checkHasOpenPrinter();
        // alginMode is not touched, so printLogo keeps using the last setAlgin value.
        foreignLaunage_cmdList.clear();
    }

    /**
     * Let the printer walk the paper
     *
     * @param time walk paper time
     * @throws ZenridexException refer to {@link ZenridexException}
     */
    public void walkPaper(int time) throws ZenridexException {
        checkHasOpenPrinter();
        byte[] dataBytes = new byte[2];
        // dataBytes[0] stays 0. splicePrinterCMD reverses the parameters, so the low byte of time
        // goes out first and the zero after it. Values above 255 wrap.
        dataBytes[1] = (byte) time;
        byte[] cmd = splicePrinterCMD((byte) 0x13, dataBytes);
        byte[] result = sendCommandUSB(cmd, true);
        if (!decodeBooleanResponse(result)) {
            throw new InternalErrorException();
        }
    }

    /**
     * Close the Printer
     */
    public void stop() {
        // close Printer power
        setPrinterPower(0);
    }

    /**
     * Check the Printer status whether it has paper
     *
     * @return the status code
     * @throws ZenridexException refer to {@link ZenridexException}
     */
    public int checkStatus() throws ZenridexException {
        checkHasOpenPrinter();
        byte[] cmd = splicePrinterCMD((byte) 0x16);
        byte[] result = sendCommandUSB(cmd, true);
        // decodeIntegerResponse gives the first payload byte as a signed value, or -1 when there
        // is no reply.
        int statusCode = decodeIntegerResponse(result);
        if (statusCode == 0x00) return 0x00;
        if (statusCode == 0x10) return 0x10;
        if (statusCode == 0x11) return 0x11;
        // Any other value, including -1 for no reply, collapses to 0xF008. The codes 0x10 and 0x11
        // are the ones getStatusException turns into NoPaperException and OverHeatException.
        return 0xF008;
    }

    /**
     * Enlarge the Font size
     *
     * @param widthZoom  widthZoom
     * @param heightZoom heightZoom
     * @throws ZenridexException refer to {@link ZenridexException}
     */
    public void enlargeFontSize(int widthZoom, int heightZoom) throws ZenridexException {
        checkHasOpenPrinter();
    }

    /**
     * Set the Font Size
     *
     * @param FontSize
     * @throws ZenridexException
     */
    public void setFontSize(int FontSize) throws ZenridexException {
        checkHasOpenPrinter();
    }

    /**
     * Set the Text Size
     *
     * @throws ZenridexException
     */
    public void setTextSize(int size) throws ZenridexException {
        checkHasOpenPrinter();
        // Applies to texts queued after it, until a later size entry. measureText reads it too.
        foreignLaunage_cmdList.add("2" + size);
    }

    /**
     * Set Underline ?
     *
     * @param value underline prarm
     * @throws ZenridexException refer to {@link ZenridexException}
     */
    public void setUnderline(boolean value) throws ZenridexException {
        checkHasOpenPrinter();
    }

    /**
     * Set the font bold property
     *
     * @param value font bold param
     * @throws ZenridexException refer to {@link ZenridexException}
     */
    public void setBold(boolean value) throws ZenridexException {
        checkHasOpenPrinter();
    }

    /**
     * Set Gray
     *
     * @param value gray param
     * @throws ZenridexException refer to {@link ZenridexException}
     */
    public void setGray(int value) throws ZenridexException {
        checkHasOpenPrinter();
        // Only the low 8 bits of value are sent.
        byte[] cmd = splicePrinterCMD((byte) 0x14, new byte[]{(byte) value});
        byte[] result = sendCommandUSB(cmd, true);
        if (!decodeBooleanResponse(result)) {
            throw new InternalErrorException();
        }
    }

    /**
     * Kept apart from the queue because printLogo reads it directly. Neither reset nor printString
     * clears it.
     */
    private int alginMode = 0;

    /**
     * Set Algin
     *
     * @param algin algin param
     * @throws ZenridexException refer to {@link ZenridexException}
     */
    public void setAlgin(int algin) throws ZenridexException {
        checkHasOpenPrinter();
        this.alginMode = algin;
        // Stored twice: in the field for images and in the queue for text.
        foreignLaunage_cmdList.add("3" + algin);
    }

    /**
     * Get Algin
     *
     * @return the algin param
     * @throws ZenridexException refer to {@link ZenridexException}
     */
    private int getAlgin() throws ZenridexException {
        return alginMode;
    }

    /**
     * Add Print String
     *
     * @param words what you want to print
     * @throws ZenridexException refer to {@link ZenridexException}
     */
    public void addString(String words) throws ZenridexException {
        checkHasOpenPrinter();
        // Each text is its own entry and becomes its own bitmap. Nothing is sent until
        // printString.
        foreignLaunage_cmdList.add("1" + words);
    }

    /**
     * Clear the Print data
     *
     * @throws ZenridexException refer to {@link ZenridexException}
     */
    public void clearString() throws ZenridexException {
        checkHasOpenPrinter();
    }

    /**
     * The execution of print
     *
     * @throws ZenridexException refer to {@link ZenridexException}
     */
    public void printString() throws ZenridexException {
        checkHasOpenPrinter();
        long printTime = System.currentTimeMillis();
        // The first pass records the queue index just past each text entry. Sizing the array to
        // the whole queue is enough, since there are never more texts than entries.
        int[] addStringEnds = new int[foreignLaunage_cmdList.size()];
        int addStringCount = 0;
        for (int i = 0; i < foreignLaunage_cmdList.size(); i++) {
            if (foreignLaunage_cmdList.get(i).startsWith("1")) {
                addStringEnds[addStringCount] = i + 1;
                addStringCount++;
            }
        }
        for (int i = 0; i < addStringCount; i++) {
            String words = "";
            int textSize = 0;
            int lineSpace = 0;
            int blank = 0;
            int algin = 0;
            // Rescans from the start of the queue up to this text. Later settings overwrite
            // earlier ones, so each kind takes its last value before the text and carries over to
            // later texts. Example: the queue ["230","1A","31","1B"] prints A at size 30 and
            // alignment 0, then B at size 30 and alignment 1. Kinds never set stay 0.
            for (int j = 0; j < addStringEnds[i]; j++) {
                int tempNum = 0;
                // Strips the one-character tag. Every value but text comes from an int, so
                // Integer.valueOf parses it.
                String temp = foreignLaunage_cmdList.get(j).substring(1, foreignLaunage_cmdList.get(j).length());
                if (foreignLaunage_cmdList.get(j).startsWith("5")) {
                    tempNum = Integer.valueOf(temp);
                    lineSpace = tempNum;
                } else if (foreignLaunage_cmdList.get(j).startsWith("4")) {
                    tempNum = Integer.valueOf(temp);
                    blank = tempNum;
                } else if (foreignLaunage_cmdList.get(j).startsWith("3")) {
                    tempNum = Integer.valueOf(temp);
                    algin = tempNum;
                } else if (foreignLaunage_cmdList.get(j).startsWith("2")) {
                    tempNum = Integer.valueOf(temp);
                    textSize = tempNum;
                } else if (foreignLaunage_cmdList.get(j).startsWith("1")) {
                    words = temp;
                }
            }
            setLog("addStringCount=" + i + " textLength=" + words.length() + " textSize=" + textSize + " lineSpace=" + lineSpace + " leftPadding=" + blank);
            setLog("bitmap time 1=" + (System.currentTimeMillis() - printTime));
            printTime = System.currentTimeMillis();
            // stringToBitmap already returns a 384-wide bitmap, so it goes to print rather than
            // printLogo, and alginMode is not consulted.
            Bitmap bitmap = stringToBitmap(mContext, words, textSize, lineSpace, blank, algin, false);
            setLog("bitmap time 2=" + (System.currentTimeMillis() - printTime));
            print(bitmap);
        }
        // Reached only after every text printed. If print throws, the queue keeps its entries.
        foreignLaunage_cmdList.clear();
    }


    /**
     * Get the paint text width
     */
    public int measureText(String words) {
        int font = 20;
        if(words.isEmpty()) return -1;
        // The last size entry anywhere in the queue wins, whatever texts come before or after it.
        for (int j = 0; j < foreignLaunage_cmdList.size(); j++) {
            String temp = foreignLaunage_cmdList.get(j).substring(1, foreignLaunage_cmdList.get(j).length());
            if (foreignLaunage_cmdList.get(j).startsWith("2")) {
                font = Integer.valueOf(temp);
            }
        }
        TextPaint textPaint = new TextPaint();
        textPaint.setAntiAlias(true);
        // Same scaling as stringToBitmap, so measured and printed widths agree. 0 becomes 20,
        // sizes below 20 stay, and larger ones are cut to whole multiples of 20 times 19/20: 30
        // gives 19, 45 gives 38.
        font = font == 0 ? 20 : (font >= 20 ? (font / 20) * 19 : font);
        textPaint.setTextSize(font);
        textPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        textPaint.setColor(Color.BLACK);
        int textWidth = (int) textPaint.measureText(words);
        return textWidth;
    }

    /**
     * Print Multi columns string
     *
     * @param text      print text
     * @param colsWidth column width
     * @param colsAlign column alignment
     * @param height    bitmap height
     * @throws ZenridexException
     */
    public synchronized void printColumnsString(String[] text, int[] colsWidth, int[] colsAlign, int height) throws ZenridexException {
        // The instance lock only serialises callers of this method. USB access is guarded
        // separately by methodLock.
        checkHasOpenPrinter();
        Bitmap bitmap = generateSingleRowTable(text, colsWidth, colsAlign, height);
        // printLogo pads a narrow row to 384 using alginMode, or scales a wide one down.
        printLogo(bitmap, true);
    }

    /**
     * Generate single row table
     *
     * @param text      print text
     * @param colsWidth column width
     * @param colsAlign column alignment
     * @param height    bitmap height
     */
    public static Bitmap generateSingleRowTable(String[] text, int[] colsWidth, int[] colsAlign, int height) {

        int colums = text.length;
        // Each width unit is 13 pixels, so widths {10,10} make a 260-pixel bitmap.
        int fontWidth = 13;
        int totalWidth = 0;
        for (int w : colsWidth)
            totalWidth += (fontWidth * w);
        // A total width or height of zero makes Bitmap.createBitmap throw
        // IllegalArgumentException.
        Bitmap bm = Bitmap.createBitmap(totalWidth, height, Bitmap.Config.ARGB_8888);
        Canvas cv = new Canvas(bm);
        Paint p = new Paint();
        p.setStyle(Paint.Style.FILL);
        // The text size equals the bitmap height, and drawText below uses height as the baseline.
        p.setTextSize(height);
        p.setTypeface(Typeface.DEFAULT);
        p.setColor(Color.BLACK);
        int linex = 0;
        int startly1 = 0;
        // Iterates over text.length, so colsWidth and colsAlign need at least that many entries.
        for (int i = 0; i < colums; i++) {
            // each column starts at the sum of the previous column widths
            linex = startly1;
            String str = text[i];
            int strsize = colsWidth[i];
            int mode = colsAlign[i];
            // 0 is left, 1 centred and 2 right within the column. Other values keep the left
            // position. Example: with widths {10,10}, 50-pixel text centred in the second column
            // starts at 130 + (130 - 50) / 2 = 170.
            switch (mode) {
                case 0:
                    break;
                case 1:
                    int w = colsWidth[i] * fontWidth;
                    int textW = (int) p.measureText(str);
                    linex = linex + (w - textW) / 2;
                    break;
                case 2:
                    linex += (strsize * fontWidth - (int) p.measureText(str));
                    break;
            }

            cv.drawText(str, linex, height, p);
            startly1 += fontWidth * colsWidth[i];
        }
        return bm;
    }


    /**
     * Set line space
     *
     * @param value what line space you want
     * @throws ZenridexException refer to {@link ZenridexException}
     */
    public void setLineSpace(int value) throws ZenridexException {
        checkHasOpenPrinter();
        // Used as StaticLayout's extra spacing per line, in pixels.
        foreignLaunage_cmdList.add("5" + value);
    }

    /**
     * Set the Left indentation
     *
     * @param value int
     * @throws ZenridexException refer to {@link ZenridexException}
     */
    public void setLeftIndent(int value) throws ZenridexException {

        checkHasOpenPrinter();
        // Becomes blank in stringToBitmap, which both narrows the wrap width and sets the margin.
        foreignLaunage_cmdList.add("4" + value);
    }

    /**
     * Print the Logo
     *
     * @param value what Logobitmap you want to print
     * @throws ZenridexException refer to {@link ZenridexException}
     */
    public void printLogo(Bitmap value, boolean Compression) throws ZenridexException {
        checkHasOpenPrinter();
        // Narrower images are padded to 384 on white, placed by the value from setAlgin. Width 200
        // gets a 92-pixel margin for center and 184 for right. Wider images are scaled down to 384
        // columns, keeping their aspect ratio.
        if (value.getWidth() < 384) {
            int algin = getAlgin();
            int width = value.getWidth();
            int blank = 0;
            if (algin == 1) {
                blank = (384 - width) / 2;
            } else if (algin == 2) {
                blank = 384 - width;
            }
            value = bitmapAddWidthTo384(value, mContext, blank);
        } else if (value.getWidth() > 384) {
            // Example: 768x100 becomes 384x50. The height uses integer division and rounds down.
            value = Bitmap.createScaledBitmap(value, 384, value.getHeight() * 384 / value.getWidth(), true);
        }
        print(value);
    }

    /**
     * Get Version
     *
     * @return version
     * @throws ZenridexException
     */
    public String getVersion() throws ZenridexException {
        checkHasOpenPrinter();
        // Command 0x17. The payload after the header is decoded with the platform default charset,
        // and the result is null only when there is no reply.
        String result = decodeStringResponse(sendCommandUSB(splicePrinterCMD((byte) 0x17), true));
        if (result == null) {
            throw new InternalErrorException();
        } else {
            return new String(result);
        }
    }

    /*********************** Print bitmap method **********************/
    private void print(Bitmap bmp) throws ZenridexException {

        image2byte1WithCallback(bmp, new BitmapByteCallback() {
            byte[] shortLength;

            @Override
            public void bitmapByteLength(int length) {
                // The zero-filled array only supplies a length. With cpData false, spliceDataCMD
                // returns just the header, and printerCMD holds it for the first block.
                shortLength = new byte[length];
                printerCMD = spliceDataCMD(shortLength, false);
                setLog("callback bitmapByteLength length[" + length + "]");
            }

            @Override
            public void bitmapByte(byte[] data, int dataType, boolean isSameBlock, int count) throws ZenridexException {

                // isSameBlock is true only on the final call for an image under 3200 bytes. The
                // whole image goes in one frame on the calling thread, which waits for the reply.
                // A null reply raises nothing.
                if (isSameBlock) {
                    byte[] result = decodeDataResponse(sendCommandUSB(spliceDataCMD(data), true));
                    setLog("callback bitmapByte shortLength complete --- count[" + count + "]");
                    if (result != null) {
                        ZenridexException e = getStatusException(result[1]);
                        if (e != null) throw e;
                    }
                } else {
                    if (dataType == 0) {
                        // First block of a split image: the header is prefixed and the send runs
                        // on singlePool without reading a reply.
                        singlePool.execute(new Runnable() {
                            @Override
                            public void run() {
                                sendCommandUSB(merge(printerCMD, data), false);
                                setLog("callback bitmapByte start complete --- count[" + count + "]");
                            }
                        });
                    } else if (dataType == 1) {
                        // Middle blocks go raw, with no header and no reply read.
                        singlePool.execute(new Runnable() {
                            @Override
                            public void run() {
                                sendCommandUSB(data, false);
                                setLog("callback bitmapByte middle complete --- count[" + count + "]");
                            }
                        });
                    } else if (dataType == 2) {
                        // The final block is submitted to the same single-thread pool and waited
                        // for. Tasks run in submission order, so by the time get returns, every
                        // earlier block has been written.
                        Future<byte[]> result = singlePool.submit(new Callable<byte[]>() {
                            @Override
                            public byte[] call() throws Exception {
                                return sendCommandUSB(data, true);
                            }
                        });
                        byte[] rec_data = null;
                        try {
                            rec_data = decodeDataResponse(result.get());
                        } catch (InterruptedException | ExecutionException e) {
                            e.printStackTrace();
                        }

                        setLog("callback bitmapByte end complete --- count[" + count + "]");
                        // No reply, or a failed or interrupted send, is reported as an error.
                        if (rec_data == null) throw new InternalErrorException();
                        // The status is the first payload byte of the reply.
                        ZenridexException e = getStatusException(rec_data[1]);
                        if (e != null)
                            throw e;
                    }
                }
            }
        });
        setLog("print complete----------------------");
    }

    private void image2byte1WithCallback(Bitmap d, BitmapByteCallback callback) throws ZenridexException {
        Bitmap data = d;
        Log.d("tagg", "changeBitmap width:" + data.getWidth() + ";height:" + data.getHeight());
        // IllegalArgumentException is unchecked and falls outside ZenridexException.
        if (data.getWidth() > 384 || data.getHeight() < 1)
            throw new IllegalArgumentException("The width or the height of the image to print is illegal!");
        int MASK = (data.getWidth() % 8);
        // Bytes per row are width/8 rounded up, times height. A width of 300 gives MASK 4 and (300
        // - 4 + 8) / 8 = 38 bytes per row.
        int len = MASK == 0 ? data.getWidth() / 8 * data.getHeight() : ((data.getWidth() - MASK + 8) / 8 * data.getHeight());
        byte[] result = new byte[len];

        // Called before packing so printerCMD exists when the first block is sent.
        callback.bitmapByteLength(len);
        // Only ARGB_8888 bitmaps are packed. For other configs no bitmapByte call happens.
        if (data.getConfig().equals(Bitmap.Config.ARGB_8888)) {
            int k = data.getWidth() / 8;
            int index = 0;
            int floor = 0;
            int count = 0;

            // pack each row into 1-bit pixels; a bit is set unless the pixel is light
            for (int i = 0; i < data.getHeight(); ++i) {
                int j;
                for (j = 0; j < k; ++j) {
                    int r_x = j * 8;
                    int tmp = 0;
                    // The leftmost pixel lands in the highest bit. Alpha is ignored, so a fully
                    // transparent black pixel counts as dark.
                    for (int n = 0; n < 8; ++n) {
                        int pixel = data.getPixel(r_x + n, i);
                        int red = (pixel & ARGB_MASK_RED) >> 16;
                        int green = (pixel & ARGB_MASK_GREEN) >> 8;
                        int blue = (pixel & ARGB_MASK_BLUE);
                        if (red > color && green > color && blue > color)
                            tmp = (tmp << 1);
                        else
                            tmp = ((tmp << 1) + 1);
                    }
                    result[index] = (byte) tmp;
                    ++index;

                }
                int x = j * 8;
                if (MASK != 0) {
                    int tmp = 0;
                    for (j = 0; j < MASK; ++j) {
                        int pixel = data.getPixel(x + j, i);
                        int red = (pixel & ARGB_MASK_RED) >> 16;
                        int green = (pixel & ARGB_MASK_GREEN) >> 8;
                        int blue = (pixel & ARGB_MASK_BLUE);
                        if (red > color && green > color && blue > color)
                            tmp = (tmp << 1);
                        else
                            tmp = ((tmp << 1) + 1);
                    }
                    // A partial byte is shifted so its pixels sit in the high bits and the padding
                    // bits are 0. With MASK 4 and pixels dark, light, dark, dark, 1011 becomes
                    // 10110000.
                    result[index] = (byte) (tmp << (8 - MASK));
                    ++index;
                }

                // large images are sent in blocks of more than 3200 bytes
                if (len > 3200 && index - floor > 3200) {
                    if (floor == 0) {
                        byte[] blockData = Arrays.copyOfRange(result, floor, index);
                        count++;
                        callback.bitmapByte(blockData, 0, false, count);
                    } else {
                        byte[] blockData = Arrays.copyOfRange(result, floor, index);
                        count++;
                        callback.bitmapByte(blockData, 1, false, count);
                    }
                    floor = index;

                }
            }

            byte[] blockData = Arrays.copyOfRange(result, floor, len);
            // The final block runs from the last split to len. len < 3200 means no split happened,
            // so it is the whole image.
            callback.bitmapByte(blockData, 2, len < 3200, count + 1);
        }
    }

    /**
     * bitmapByteLength runs once before any data. bitmapByte gets dataType 0 for the first block,
     * 1 for middle blocks and 2 for the last, with count starting at 1.
     */
    interface BitmapByteCallback {
        void bitmapByteLength(int length);

        void bitmapByte(byte[] data, int dataType, boolean isSameBlock, int count) throws ZenridexException;
    }

    private Bitmap bitmapAddWidthTo384(Bitmap oldBmp, Context context, int blank) {
        if (oldBmp.getWidth() < 384) {
            // Gives the source the display density, which Canvas.drawBitmap compares with the
            // target bitmap's density when deciding whether to scale.
            oldBmp.setDensity(context.getResources().getDisplayMetrics().densityDpi);
            Bitmap newBmp = Bitmap.createBitmap(384, oldBmp.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(newBmp);
            canvas.drawColor(Color.WHITE);
            // The source is drawn at x = blank on a white 384-wide canvas. Bitmaps 384 or wider
            // are returned unchanged.
            canvas.drawBitmap(oldBmp, blank, 0, null);
            return newBmp;
        }
        return oldBmp;
    }

    /********************** Protocol commands Splice method *********************/

    private ZenridexException getStatusException(int statusCode) {
        // Codes other than 0x10 and 0x11 return null, so they raise no exception.
        if (statusCode == 0x00) return null;
        if (statusCode == 0x10) return new NoPaperException();
        if (statusCode == 0x11) return new OverHeatException();
        return null;
    }

    private byte[] splicePrinterCMD(byte cmd) {
        return splicePrinterCMD(cmd, null);
    }

    private byte[] splicePrinterCMD(byte cmd, byte[] params) {
        // Frame of 17 bytes plus parameters: fixed leading bytes, a length field from byte 4,
        // fixed bytes 10 and 11, the command at byte 16, then the parameters.
        byte[] result = new byte[17 + (params == null ? 0 : params.length)];
        // The length counts the command byte plus parameters. walkPaper's two parameters give 3,
        // which pads to "03" and stores 0x03 at byte 4.
        String dataLength = Integer.toHexString(params == null ? 1 : (params.length + 1));
        if (dataLength.length() % 2 == 1) dataLength = "0" + dataLength;
        // toBytes yields big-endian bytes, and reversing makes the field little-endian: 0x1A2
        // becomes "01a2", then {0x01,0xA2}, stored as 0xA2,0x01. Bytes 4 to 9 hold it.
        byte[] lenBytes = reverse(toBytes(dataLength));
        result[0] = 0x69;
        result[1] = (byte) 0x96;
        result[2] = (byte) 0xB0;
        result[3] = 0x0B;
        System.arraycopy(lenBytes, 0, result, 4, lenBytes.length);
        result[10] = 0x02;
        result[11] = 0x01;
        result[16] = cmd;
        // reverse works in place, so the caller's params array is left reversed.
        if (params != null) System.arraycopy(reverse(params), 0, result, 17, params.length);
        return result;
    }

    private byte[] spliceDataCMD(byte[] params) {

        return spliceDataCMD(params, true);
    }

    private byte[] spliceDataCMD(byte[] params, boolean cpData) {
        // Data frame: a 16-byte header whose length counts only the payload, with no command byte.
        // Byte 11 is 0 here and 1 in command frames.
        byte[] result = new byte[16 + ((params == null || !cpData) ? 0 : params.length)];
        // Example: 9600 bytes gives "2580", stored as 0x80,0x25.
        String dataLength = Integer.toHexString(params == null ? 0 : params.length);
        if (dataLength.length() % 2 == 1) dataLength = "0" + dataLength;
        byte[] lenBytes = reverse(toBytes(dataLength));
        result[0] = 0x69;
        result[1] = (byte) 0x96;
        result[2] = (byte) 0xB0;
        result[3] = 0x0B;
        System.arraycopy(lenBytes, 0, result, 4, lenBytes.length);
        result[10] = 0x02;
        result[11] = 0x00;
        // With cpData false only the header is built, while its length still counts params.
        if (params != null && cpData) System.arraycopy(params, 0, result, 16, params.length);
        return result;
    }

    private byte[] spliceSystemCMD(byte cmd) {
        // Fixed 17-byte frame: length 1, byte 10 zero and the command at byte 16.
        byte[] result = new byte[17];
        result[0] = 0x69;
        result[1] = (byte) 0x96;
        result[2] = (byte) 0xB0;
        result[3] = 0x0B;
        result[4] = 0x1;
        result[10] = 0x00;
        result[11] = 0x01;
        result[16] = cmd;
        return result;
    }

    private String decodeStringResponse(byte[] value) {
        if (value != null) {
            // Strips the 16-byte header. Replies of 16 bytes or fewer are decoded whole.
            byte[] result = value.length > 16 ? Arrays.copyOfRange(value, 16, value.length) : value;
            return new String(result);
        }
        return null;
    }

    private boolean decodeBooleanResponse(byte[] value) {
        if (value == null) return false;
        byte[] result = value.length > 16 ? Arrays.copyOfRange(value, 16, value.length) : value;
        // sendCommandUSB returns null or at least one byte, so index 0 exists.
        return result[0] == 0x00;
    }

    private int decodeIntegerResponse(byte[] value) {
        if (value != null) {
            byte[] result = value.length > 16 ? Arrays.copyOfRange(value, 16, value.length) : value;
            // The byte is signed, so a payload byte 0xFF returns -1, the same as no reply.
            return result[0];
        }
        return -1;
    }

    private byte[] decodeDataResponse(byte[] value) {
        if (value != null && value.length > 16) {
            // Pairs header byte 12 with the first payload byte. Callers read index 1. Replies of
            // 16 bytes or fewer give null.
            return new byte[]{value[12], value[16]};
        } else {
            return null;
        }
    }

    /***********************  tool method **********************/
    private Bitmap stringToBitmap(Context context, String words, int textSize, int lineSpace, int blank, int algin, boolean underline) {
        // Text wraps at 384 - blank pixels, and the bitmap is at least 1 pixel tall. Each line is
        // aligned within the block, and the block is moved too. With blank 40 and center, the
        // 344-pixel block gets a 20-pixel margin on each side.
        int width = 384 - blank;
        TextPaint textPaint = new TextPaint();
        textPaint.setAntiAlias(true);
        // Same size scaling as measureText. For example, 40 becomes 38.
        textSize = textSize == 0 ? 20 : (textSize >= 20 ? (textSize / 20) * 19 : textSize);
        textPaint.setTextSize(textSize);
        textPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        textPaint.setColor(Color.BLACK);
        textPaint.setUnderlineText(underline);
        // 1 maps to centre, 2 to ALIGN_OPPOSITE and anything else to normal. lineSpace is added to
        // each line in pixels, and lines wrap at width.
        StaticLayout staticLayout = new StaticLayout(words, textPaint, width, algin == 1 ? Layout.Alignment.ALIGN_CENTER : algin == 2 ? Layout.Alignment.ALIGN_OPPOSITE : Layout.Alignment.ALIGN_NORMAL, 1.0F, lineSpace, false);
        // Empty text lays out with zero height, and this keeps the bitmap at least 1 pixel tall.
        int textHeight = staticLayout.getHeight() == 0 ? 1 : staticLayout.getHeight();
        int textWidth = width;
        Bitmap bmp = Bitmap.createBitmap(textWidth, textHeight,
                Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bmp);
        canvas.drawColor(Color.WHITE);
        canvas.drawBitmap(bmp, 0, 0, null);
        staticLayout.draw(canvas);
        if (algin == 1) {
            int blankL = (384 - bmp.getWidth()) / 2;
            bmp = bitmapAddWidthTo384(bmp, context, blankL);
        } else if (algin == 2) {
            int blankL = 384 - bmp.getWidth();
            bmp = bitmapAddWidthTo384(bmp, context, blankL);
        } else {
            // With left alignment the block starts at x = blank. Since width is 384 - blank, right
            // alignment also places it at x = blank, flush to the right edge. A negative blank
            // makes the bitmap wider than 384, which image2byte1WithCallback rejects.
            bmp = bitmapAddWidthTo384(bmp, context, blank);
        }
        return bmp;
    }

    private byte[] toBytes(String hex) {
        // Each pair of hex digits becomes one byte: "2580" gives {0x25,(byte)0x80}.
        hex = hex.toUpperCase();
        int len = (hex.length() / 2);
        // Callers pad with a leading zero first, so this trailing pad is not reached from them.
        if (hex.length() % 2 == 1) {
            hex += "0";
            len++;
        }
        byte[] result = new byte[len];
        char[] chars = hex.toCharArray();
        String hexStr = "0123456789ABCDEF";
        for (int i = 0; i < len; i++) {
            int pos = i * 2;
            result[i] = (byte) (hexStr.indexOf(chars[pos]) << 4 | hexStr.indexOf(chars[pos + 1]));
        }
        return result;
    }

    private String toHexString(byte[] b) {
        // Used only for log output. Each byte becomes two upper-case digits.
        if (b == null) return "";
        StringBuilder buffer = new StringBuilder();
        for (int i = 0; i < b.length; ++i) {
            String hex = Integer.toHexString(b[i] & 0xFF);
            if (hex.length() == 1) buffer.append("0");
            buffer.append(hex.toUpperCase());
        }
        return buffer.toString();
    }

    private static byte[] merge(byte[] param1, byte[] param2) {
        // A null first array returns param2 itself. print passes printerCMD here, which
        // bitmapByteLength sets first.
        if (param1 == null) return param2;
        byte[] byteReturn = new byte[param1.length + param2.length];
        System.arraycopy(param1, 0, byteReturn, 0, param1.length);
        System.arraycopy(param2, 0, byteReturn, param1.length, param2.length);
        return byteReturn;
    }

    private static byte[] reverse(byte[] b) {
        // Swaps in place and returns the same array.
        for (int i = 0, j = b.length - 1; i < j; i++, j--) {
            byte temp = b[j];
            b[j] = b[i];
            b[i] = temp;
        }
        return b;
    }

    private boolean openReader(Context context) {
        boolean flag = false;
        try {
            // Cleared first, so a scan that finds nothing leaves usbReader null.
            usbReader = null;
            mUsbManager = null;
            Intent intent = new Intent(
                    "com.android.example.USB_PERMISSION");
            PendingIntent mPermissionIntent;
            // From API level 31 a PendingIntent needs an explicit mutability flag.
            if (Build.VERSION.SDK_INT > 30) {
                mPermissionIntent = PendingIntent.getBroadcast(context, 0,
                        intent, PendingIntent.FLAG_IMMUTABLE);
            } else {
                mPermissionIntent = PendingIntent.getBroadcast(context, 0,
                        intent, 0);
            }
            mUsbManager = (UsbManager) context
                    .getSystemService(Context.USB_SERVICE);

            for (UsbDevice device : mUsbManager.getDeviceList().values()) {
                int pid = device.getProductId();
                int vid = device.getVendorId();

                if ((pid == 0xB001 && vid == 0x0483)
                        || (pid == 0xB002 && vid == 0x0483)) {
                    usbReader = device;
                    flag = true;
                    // Returns at the first matching device that already has permission. Otherwise
                    // it requests permission and keeps scanning, so a later match replaces
                    // usbReader. flag is true if any device matched.
                    if (mUsbManager.hasPermission(device)) {
                        return true;
                    }
                    mUsbManager.requestPermission(device, mPermissionIntent);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return flag;
    }

    /**
     * One worker thread, so queued block sends run strictly in submission order.
     */
    private ExecutorService singlePool = Executors.newSingleThreadExecutor();

    private Lock methodLock = new ReentrantLock();
    private byte[] sendCommandUSB(byte[] usbCommand, boolean acquire) {
        UsbEndpoint mOutEndpoint_bulk = null;
        UsbEndpoint mInEndpoint_bulk = null;
        UsbDeviceConnection mConnection = null;
        UsbInterface mUsbInterface = null;
        // Taken before opening the device and released in both branches below, so only one USB
        // exchange runs at a time across the calling thread and singlePool.
        methodLock.lock();
        boolean flag = false;
        int ret = -1;
        byte[] read = null;
        try {
            if (usbReader == null) openReader(mContext);
            // Each call opens its own connection, claims the interface and closes it again.
            mConnection = mUsbManager.openDevice(usbReader);
            flag = mConnection != null;
            mUsbInterface = usbReader.getInterface(0);
            // The endpoint whose direction is USB_DIR_IN becomes the read endpoint, and the other
            // is used for writing.
            if (UsbConstants.USB_DIR_IN == mUsbInterface.getEndpoint(1).getDirection()) {
                mInEndpoint_bulk = mUsbInterface.getEndpoint(1);
                mOutEndpoint_bulk = mUsbInterface.getEndpoint(0);
            } else {
                mInEndpoint_bulk = mUsbInterface.getEndpoint(0);
                mOutEndpoint_bulk = mUsbInterface.getEndpoint(1);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // flag is false when openDevice returned null or something threw before it. The device
        // list is then rescanned and opening is tried once more.
        if(!flag) {
            try {
                openReader(mContext);
                mConnection = mUsbManager.openDevice(usbReader);
                mUsbInterface = usbReader.getInterface(0);
                if (UsbConstants.USB_DIR_IN == mUsbInterface.getEndpoint(1)
                        .getDirection()) {
                    mInEndpoint_bulk = mUsbInterface.getEndpoint(1);
                    mOutEndpoint_bulk = mUsbInterface.getEndpoint(0);
                } else {
                    mInEndpoint_bulk = mUsbInterface.getEndpoint(0);
                    mOutEndpoint_bulk = mUsbInterface.getEndpoint(1);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        if (mConnection != null) {

            try {
                {
                        // Passing true lets Android detach a kernel driver holding the interface.
                        mConnection.claimInterface(mUsbInterface, true);

                        long time1 = System.currentTimeMillis();
                        ret = mConnection.bulkTransfer(mOutEndpoint_bulk,
                                usbCommand, usbCommand.length, -1);
                        setLog("usb send ret[" + ret + "] time["
                                + (System.currentTimeMillis() - time1) + "] send[" + toHexString(usbCommand) + "]");
                        if(acquire) {
                            // Replies longer than 128 bytes are cut off. The read waits up to 5000
                            // ms, and a return of 0 or less leaves read null.
                            byte[] buffer = new byte[128];

                                try {
                                    ret = mConnection.bulkTransfer(
                                            mInEndpoint_bulk, buffer, buffer.length,
                                            5000);
                                } catch (Exception e) {
                                    // a failed read returns the raw buffer
                                    read = buffer;
                                    throw e;
                                }
                                if (ret > 0) {
                                    read = Arrays.copyOfRange(buffer, 0, ret);
                                    setLog("usb receive ret[" + ret + "] result[" + toHexString(read) + "]");
                                }
                        }


                    mConnection.close();
                }
            } catch (Exception e) {

                // Exceptions stop here, so callers see only null, a partial result or the raw
                // buffer.
                e.printStackTrace();
            }finally {
                methodLock.unlock();
            }
        } else {
            methodLock.unlock();
        }
        return read;
    }
    private void threadSleep(int during){
        try {
            Thread.sleep(during);
        } catch (InterruptedException e) {
            // An interrupt is swallowed and the sleep ends early.
            e.printStackTrace();
        }
    }
    private void checkHasOpenPrinter() throws DeviceNotOpenException {
        // Checks only that a device was found, not permission, power or an open connection.
        if(usbReader == null) {
         throw new DeviceNotOpenException();
         }
    }
    /**
     * Read once when the instance is created. It selects the power path in setPrinterPower.
     */
    private String internalModel = SystemUtil.getInternalModel();
    private void setPrinterPower(int on_off){
        // on_off is 1 from start and 0 from stop. Models C1, C2, C1P and C1S use C1_resetPrinter,
        // C1B uses its own call, and every other model uses TPS711LedControl with 4.
        if ("C1".equals(internalModel) || "C2".equals(internalModel)|| "C1P".equals(internalModel)||"C1P".equals(internalModel)||"C1S".equals(internalModel)){
            FingerPrint.C1_resetPrinter(on_off);
        }else if("C1B".equals(internalModel)){
            FingerPrint.C1B80mmPrinterPowerControl(on_off);
        }else {
            FingerPrint.TPS711LedControl(4,on_off);
        }
    }

    private void setLog(String str) {
        // Debug logs from this class go under tag "taxx", except the size line in
        // image2byte1WithCallback, which uses "tagg".
        Log.d("taxx", str);
    }

}
