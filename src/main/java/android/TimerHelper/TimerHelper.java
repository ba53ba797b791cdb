/*
 * Turns timed power-on and power-off requests into broadcast Intents sent through the Context
 * given at construction. Each call builds one Intent with a fixed action, adds a time extra in
 * epoch milliseconds where needed, and broadcasts it. Nothing is returned and no state changes
 * between calls. The String overloads first convert their text with dateToStamp, so a parse
 * failure throws before anything is sent.
 */
package android.TimerHelper;

import android.content.Context;
import android.content.Intent;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public final class TimerHelper {

    /**
     * Used for every broadcast; a null context makes each send method throw NullPointerException.
     */
    private Context mContext;

    /** 构造方法  
     * @param context 环境地址
    */
    public TimerHelper(Context context) {
        mContext = context;

    }

    /* 
     * 设置开机时间
     * @param BootTime 开机时间
     */
    public void setBootTime(long BootTime) {

        Intent intent = new Intent("com.settings.timerpower.BOOT");
        intent.putExtra("boottime", BootTime);
        mContext.sendBroadcast(intent);
    }

    /**
     *  设置开机时间
     * @param TimeString 设置开机字符串时间格式：yyyy-MM-dd HH:mm:ss
     */
    public void setBootTime(String TimeString) throws ParseException {
        Intent intent = new Intent("com.settings.timerpower.BOOT");
        intent.putExtra("boottime", dateToStamp(TimeString));
        mContext.sendBroadcast(intent);
    }

    // 发送关机广播
    public void SetShutdown() {
        Intent intent = new Intent("com.settings.timerpower.SHUTDOWN");
        mContext.sendBroadcast(intent);
    }

    /**
     * 设置关机时间
     * @param time 设置关机Mills时间
     */
    public void SetShutdown(long time) {
        // Timed shutdown uses this lowercase action and the extra key shotdowntime, not the
        // uppercase action used for immediate shutdown.
        Intent intent = new Intent("com.settings.timerpower.shutdown");
        intent.putExtra("shotdowntime", time);
        mContext.sendBroadcast(intent);
    }

    /**
     * 设置关机String时间
     * @param time 设置关机String时间格式：yyyy-MM-dd HH:mm:ss
     */
    public void SetShutdown(String time) throws ParseException {
        Intent intent = new Intent("com.settings.timerpower.shutdown");
        intent.putExtra("shotdowntime", dateToStamp(time));
        mContext.sendBroadcast(intent);
    }

    /**
     * 取消定时开机
     */
    public void CancelBootTime() {
        Intent intent = new Intent("com.settings.timerpower.CANCELBOOTTIME");
        mContext.sendBroadcast(intent);
    }

    /**
     * 取消定时关机时间
     */
    public void CancelShutdownTime() {
        Intent intent = new Intent("com.settings.timerpower.CANCELSHUTDOWNTIME");
        mContext.sendBroadcast(intent);
    }

    /**
     * 将时间转化为时间戳
     * @param s 字符串时间
     * @return 返回时间戳
     * @throws ParseException
     */
    private static long dateToStamp(String s) throws ParseException {
        // A new formatter is made on each call and reads the text in the default time zone, so the
        // same string gives different millis in different zones.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date date = simpleDateFormat.parse(s);
        // Milliseconds since the epoch, the same unit the long overloads expect.
        long ts = date.getTime();
        return Long.valueOf(ts);
    }
}
