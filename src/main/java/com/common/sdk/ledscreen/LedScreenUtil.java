/*
 * Drives an LED price display over a serial port at 2400 baud. openLedScreen opens the port and
 * keeps its output stream in static state, and each display call builds a short byte command and
 * writes it through sendDataByte. The flag field gates sending: it is 0 only after a successful
 * open and is set back to -1 by close. A command sent before open or after close is therefore
 * refused without touching the port.
 */
package com.common.sdk.ledscreen;

import android.util.Log;

import com.zenridex.tps550.api.serial.Serial;

import java.io.OutputStream;

public class LedScreenUtil {
    public final static int character_none_bright = 0;      // 灭
    public final static int character_unit_price = 1;       // 单价
    public final static int character_total_price = 2;      // 总价
    public final static int character_collect_bill = 3;     // 收
    public final static int character_give_change = 4;      // 找零

    private static OutputStream outputStream;
    private static Serial serial;
    private static int flag = -1;

    /*******************************************
     *
     * 打开LED显示屏端口
     *
     * @param port 端口号
     *******************************************/
    public static void openLedScreen(String port) {
        try {
            // If opening throws, the exception is only printed; flag and the stream keep their
            // previous values, and the caller gets no return code.
            serial = new Serial(port, 2400, 0);
            outputStream = serial.getOutputStream();
            flag = 0;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /*******************************************
     *
     * 关闭LED显示屏端口
     *
     * @return 0-成功，-1-失败
     *******************************************/
    public static int closeLedScreen() {
        // flag is cleared first, so sends are refused from here on even if closing the stream or
        // the port throws and -1 is returned.
        flag = -1;
        try {
            if (outputStream != null) {
                outputStream.close();
                outputStream = null;
            }

            if (serial != null) {
                serial.close();
                serial = null;
            }

            return 0;
        } catch (Exception e) {
            e.printStackTrace();
            return -1;
        }
    }

    /*******************************************
     *
     * 切换显示模式
     *
     * @param type 显示模式 0-灭、1-单价、2-总计、3-收、4-找零
     *******************************************/
    public static void switchCharacter(int type) {
        // The command is bytes 1B 73 followed by 48 plus the mode, so mode 2 sends 1B 73 32; any
        // unknown type falls to default and sends the code for mode 0.
        byte[] data = new byte[3];
        data[0] = 0x1b;
        data[1] = 115;
        switch (type) {
            case character_none_bright:
            default:
                data[2] = 48;
                break;

            case character_unit_price:
                data[2] = 49;
                break;

            case character_total_price:
                data[2] = 50;
                break;

            case character_collect_bill:
                data[2] = 51;
                break;

            case character_give_change:
                data[2] = 52;
                break;
        }
        sendDataByte(data);
    }

    /*******************************************
     *
     * 显示输入的金额
     *
     * @param moneyString 需要显示的金额字符串（不含小数点时最多8位，含小数点时最多9个字符）
     * @return 0-成功，-1-失败
     *******************************************/
    public static int showInputMoney(String moneyString) {
        try {
            // A decimal point is allowed one extra character so that at most eight digits remain;
            // "12345.67" passes and "123456789" fails.
            if (moneyString.contains(".")) {
                if (moneyString.length() > 9) {
                    return -1;
                }
            } else {
                if (moneyString.length() > 8) {
                    return -1;
                }
            }

            // ISO-8859-1 encodes each character as one byte, so the body is exactly as long as the
            // checked string.
            byte[] body = moneyString.getBytes("ISO-8859-1");
            byte[] head = {0x1b, 81, 65};
            byte[] eof = {0x0d};

            // The return values of these writes are not checked; the method returns 0 once the
            // length check and the encoding succeed, even when the port is not open.
            sendDataByte(head);
            sendDataByte(body);
            sendDataByte(eof);

            return 0;
        } catch (Exception e) {
            Log.d("tagg", "金额转换出错");
            e.printStackTrace();
            return -1;
        }
    }

    /*******************************************
     *
     * 清除所有LED显示
     *
     *******************************************/
    public static void clearAll() {
        byte[] data = {0x0c};
        sendDataByte(data);
    }

    /*******************************************
     *
     * 复位LED显示
     *
     *******************************************/
    public static void reset() {
        byte[] data = {0x1b, 0x40};
        sendDataByte(data);
    }

    /*******************************************
     *
     * 修改LED显示串口波特率
     *
     * @param baud 波特率（300、600、1200、2400、4800、9600）
     * @return 0-成功，-1-失败
     *******************************************/
    public static int modifyBaud(String baud) {
        // Only these six exact strings pass; anything else, such as "09600", returns -1 before
        // Integer.valueOf runs, so the parse below cannot throw.
        if (!baud.equals("9600") && !baud.equals("4800") && !baud.equals("2400") && !baud.equals("1200") && !baud.equals("600") && !baud.equals("300")) {
            return -1;
        }

        byte[] data = new byte[3];
        data[0] = 0x02;
        data[1] = 0x42;
        // Lower rates map to higher codes: 9600 sends 02 42 30 and 300 sends 02 42 35. Only the
        // display's setting changes here; the local Serial stays at 2400.
        switch (Integer.valueOf(baud)) {
            case 300:
                data[2] = 0x35;
                break;

            case 600:
                data[2] = 0x34;
                break;

            case 1200:
                data[2] = 0x33;
                break;

            case 2400:
                data[2] = 0x32;
                break;

            case 4800:
                data[2] = 0x31;
                break;

            case 9600:
                data[2] = 0x30;
                break;
        }

        // Any nonzero code from sendDataByte (-1, -2 or -3) becomes -1.
        int ret = sendDataByte(data);
        if (ret == 0) {
            return 0;
        } else {
            return -1;
        }
    }

    /**
     * Returns 0 after a write, -1 when the port is not open, -2 when flag is 0 but no stream is
     * set, and -3 when the write throws; each failure is logged.
     */
    private static int sendDataByte(byte[] data) {
        if (flag != 0) {
            Log.d("tagg", "串口未打开");

            return -1;
        }

        if (outputStream == null) {
            Log.d("tagg", "串口输出流未初始化");

            return -2;
        }

        try {
            outputStream.write(data);
            Log.d("tagg", "serial send >> "+ toHexString(data));

            return 0;
        } catch (Exception e) {
            e.printStackTrace();
            Log.d("tagg", "数据发送出错");

            return -3;
        }
    }

    private static String toHexString(byte[] bytes) {
        if (bytes == null) {
            return "";
        }
        StringBuilder stringBuilder = new StringBuilder();
        for (int i = 0; i < bytes.length; i++) {
            // Masking with 255 gives the unsigned value, so byte -1 prints as "FF"; single digits
            // are zero-padded, so 0x0c prints as "0C".
            int v = bytes[i] & 255;
            String hv = Integer.toHexString(v);
            if (hv.length() == 1) {
                stringBuilder.append("0");
            }
            stringBuilder.append(hv.toUpperCase());
        }
        return stringBuilder.toString();
    }
}
