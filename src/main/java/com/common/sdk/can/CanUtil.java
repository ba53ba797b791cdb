/*
 * Controls the can0 SocketCAN interface through root shell commands: open sets the bitrate and
 * brings the link up, close brings it down, getStatus reads its state, and canSend checks a frame
 * before passing it to cansend. canRecv starts a background thread that runs candump through su,
 * parses each output line into a CanRecvInfo and hands it to the listener. The static thread, the
 * isRecv flag and the listener are shared by these calls. close clears the thread reference so
 * that a later canRecv can start a new reader.
 */
package com.common.sdk.can;

import android.util.Log;

import com.zenridex.tps550.api.util.ShellUtils;
import com.zenridex.tps550.api.util.StringUtil;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CanUtil {
    private static String TAG = "CanUtil";
    /**
     * The candump reader thread; while this is non-null ExuseGetCmd starts no other, and close
     * resets it to null.
     */
    private static Thread thread;

    public static final int STANDARD_FRAME_FORMAT = 0;      // 标准帧格式
    public static final int EXTEND_FRAME_FORMAT = 1;        // 扩展帧格式
    public static final int DATA_FRAME_TYPE = 0;    // 数据帧类型
    public static final int REMOTE_FRAME_TYPE = 1;       // 远程帧类型

    /**
     * While false, the reader thread discards each line it reads; canSend clears it while its
     * cansend command runs and sets it afterwards, and canRecv sets it.
     */
    private static boolean isRecv = false;

    //CAN通信事件回调
    private static CanOperationListener mCanOperationListener;

    //关闭can模块
    public static int close() {
        // The result reflects only this command's exit code (0 on success, -1 otherwise); the
        // reader thread reference is released either way.
        ShellUtils.CommandResult commandResult = ShellUtils.execCommand("ip link set can0 down", true);
        // Dropping the reference lets the next canRecv start a fresh candump reader.
        if (thread != null) {
            thread.interrupt();
            thread = null;
        }

        if (commandResult.result == 0) {
            Log.d("tagg", "can close");
            return 0;
        }
        return -1;
    }

    //开启can模块
   public static int open(int bitRate) {
       // The bitrate is applied before the link goes up because SocketCAN accepts a bitrate change
       // only while the link is down; its return value is not checked, so open's result depends
       // only on bringing the link up.
       setBitRate(bitRate);
       ShellUtils.CommandResult commandResult = ShellUtils.execCommand("ip link set can0 up", true);

       if (commandResult.result == 0) {
           Log.d("tagg","can open");
           return 0;
       }
       return -1;
   }

    //获取CAN状态
    public static int getStatus() {
        // Returns 1 when the detailed link output contains "state UP" and 0 for any other output.
        ShellUtils.CommandResult commandResult = ShellUtils.execCommand("ip -details link show can0", true);
        if (commandResult.successMsg.contains("state UP")) {
            return 1;
        }
        return 0;
    }

    //设置can波特率
    public static int setBitRate(int bitRate) {
        // For bitRate 250000 this runs "ip link set can0 type can bitrate 250000"; a zero exit
        // code gives 0, anything else -1.
        ShellUtils.CommandResult commandResult = ShellUtils.execCommand("ip link set can0 type can bitrate "+bitRate, true);
        if (commandResult.result == 0) {
            return 0;
        }
        return -1;
    }

    /**
     * Rejects an id that is empty, starts with 0 or is longer than three hex digits, a format or
     * type other than the two constants, and data that is empty or longer than eight bytes; data
     * must hold 1..8 bytes even for a remote frame, which does not send it.
     */
    public static int canSend(int frameFormat, int frameType, String id, byte[] data) throws WrongParamException{
       if (!id.matches("^[A-Fa-f1-9][A-Fa-f0-9]*$")
               || (frameFormat != STANDARD_FRAME_FORMAT && frameFormat != EXTEND_FRAME_FORMAT)
               || (frameType != DATA_FRAME_TYPE && frameType != REMOTE_FRAME_TYPE)
               || (frameFormat == STANDARD_FRAME_FORMAT && id.length() > 3)
               || (frameFormat == EXTEND_FRAME_FORMAT && id.length() > 3)
               || (data.length <= 0 || data.length > 8)){
           throw new WrongParamException();
       }

       ShellUtils.CommandResult commandResult = null;
       // Lines that the reader receives while the command runs are dropped, because isRecv stays
       // false until the command returns.
       isRecv = false;
       if (frameFormat == STANDARD_FRAME_FORMAT) {
           if (frameType == DATA_FRAME_TYPE) {
               // A data frame is sent as the id, then "#", then the hex text of data; for example,
               // id "123" gives "cansend can0 123#" followed by StringUtil.toHexString(data).
               commandResult = ShellUtils.execCommand("cansend can0 " +id+ "#" + StringUtil.toHexString(data), true);
           } else if (frameType == REMOTE_FRAME_TYPE) {
               // A remote frame sends only the id and "R".
               commandResult = ShellUtils.execCommand("cansend can0 " +id+ "#R", true);
           }
       } else if (frameFormat == EXTEND_FRAME_FORMAT) {
           if (frameType == DATA_FRAME_TYPE) {
               // Prefixing five zeros marks the frame as extended: a three-digit id such as "1A3"
               // becomes the eight-digit "000001A3", and isZeroBefore looks for the same prefix on
               // received ids.
               commandResult = ShellUtils.execCommand("cansend can0 " +"00000"+id+ "#" + StringUtil.toHexString(data), true);
           } else if (frameType == REMOTE_FRAME_TYPE) {
               commandResult = ShellUtils.execCommand("cansend can0 " + "00000"+id + "#R", true);
           }
       }
       isRecv = true;
       // commandResult is non-null here because the validation above admits only format and type
       // pairs that the branches handle.
       if (commandResult.result == 0) {
           return 0;
       }else {
           return -1;
       }
   }

    //接受can数据
   public static void canRecv(CanOperationListener listener) {
       // The listener is replaced even when a reader is already running; in that case ExuseGetCmd
       // returns at once and the existing thread delivers frames to the new listener.
       isRecv = true;
       mCanOperationListener = listener;
       ExuseGetCmd("candump can0");
   }

    /**
     * Starts a thread that runs cmdStr in a root shell and parses its output line by line until
     * the stream ends; it does nothing while the previous thread reference is still set.
     */
    private static void ExuseGetCmd(String cmdStr) {
        if (thread != null) {
            return;
        }
        thread = new Thread(new Runnable() {
            @Override
            public void run() {
                Process process = null;  //声明一个进程对象
                DataOutputStream dataOutputStream = null;
                try {
                    process = Runtime.getRuntime().exec("su");
                    //开始执行Shell命令
                    dataOutputStream = new DataOutputStream(process.getOutputStream());
                    // Writing exit after the command makes the shell end once candump ends, and
                    // readLine then returns null.
                    dataOutputStream.writeBytes(cmdStr + "\n");
                    dataOutputStream.writeBytes("exit\n");
                    dataOutputStream.flush();
                    //逐行读取命令的输出
                    InputStream inputStream = process.getInputStream();
                    BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream));
                    String str = null;
                    while (true) {
                        str = bufferedReader.readLine();
                        if (str == null) {
                            Log.d("tagg", "break");
                            inputStream.close();
                            bufferedReader.close();
                            process.waitFor();
                            process.destroy();
                            break;
                        }
                        if (isRecv) {
                            Log.d("tagg", "can recv >>" + str);
                        } else {
                            continue;
                        }
                        if (mCanOperationListener != null) {
                            int length = str.length();
                            CanRecvInfo canRecvInfo = new CanRecvInfo();
                            try {
                                // Only lines that mention can0 are parsed. A line such as "  can0
                                // 123   [3]  11 22 33" has its id starting at index 8, so recvId
                                // becomes "123", the length becomes 3 and the data text becomes
                                // "112233".
                                if (str.contains("can0")) {
                                    int first = str.indexOf("[", 8);
                                    int second = str.indexOf("]", first);
                                    String recvId = str.substring(8, first).replace(" ", "");
                                    // If the id text is empty, the id and frame format are left
                                    // unset on the CanRecvInfo.
                                    if (!recvId.isEmpty()) {
                                        canRecvInfo.setRecvId(recvId);
                                        // Only "00000" followed by hex digits counts as
                                        // extended; every other id is standard.
                                        if (isZeroBefore(recvId)) {
                                            canRecvInfo.setFrameFormat(EXTEND_FRAME_FORMAT);
                                        } else {
                                            canRecvInfo.setFrameFormat(STANDARD_FRAME_FORMAT);
                                        }
                                    }
                                    canRecvInfo.setRecvDataLen(Integer.valueOf(str.substring(first + 1, second)));
                                    String recvData = str.substring(second + 1, length).replace(" ", "");
                                    if (!recvData.isEmpty()) {
                                        // With its spaces removed, the text "remote request" reads
                                        // "remoterequest"; any other text is parsed as hex data
                                        // bytes.
                                        if (recvData.equals("remoterequest")) {
                                            canRecvInfo.setFrameType(REMOTE_FRAME_TYPE);
                                        } else {
                                            byte[] recvDataBytes = StringUtil.toBytes(recvData);
                                            canRecvInfo.setFrameType(DATA_FRAME_TYPE);
                                            canRecvInfo.setRecvData(recvDataBytes);
                                        }
                                    }
                                    Log.d("tagg", "canInput >> ");
                                    mCanOperationListener.canInput(canRecvInfo);
                                }
                            } catch (Exception e) {
                                // A malformed line only prints a stack trace, and the loop goes on
                                // to the next line.
                                e.printStackTrace();
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    // Runs on every exit path, so the su process is destroyed even if reading
                    // failed.
                    try {
                        if (dataOutputStream != null) {
                            dataOutputStream.close();  //释放资源
                        }
                        if (process != null) {
                            process.destroy();  //进程销毁
                        }
                    } catch (Exception e2) {
                        e2.printStackTrace();
                    }
                }
            }
        });
        thread.start();
    }

    /**
     * 判断canId是否以00000开头（扩展帧）
     *
     * @param canId canId
     * @return 以00000开头且其后全为十六进制数字时返回true
     */
    public static boolean isZeroBefore(String canId) {
        // "000001A3" matches, while "1A3" and "0001A3" do not; "00000" on its own also matches,
        // because the hex part after the prefix may be empty.
        Pattern pattern = Pattern.compile("^00000[0-9A-Fa-f]*$");
        Matcher macher = pattern.matcher(canId);
        boolean isMatch = macher.matches();
        return isMatch;
    }
}
