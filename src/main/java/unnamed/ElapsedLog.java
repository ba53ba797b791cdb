/*
 * Appends the milliseconds elapsed since startTs and the unit to the caller's builder, then logs
 * it at info level.
 */
package unnamed;

import com.alipay.zoloz.smile2pay.logger.Log;

public abstract class ElapsedLog {

    public static void logElapsed(long startTs, StringBuilder message, String unit, String tag) {
        long cost = System.currentTimeMillis() - startTs;
        Log.i(tag, message.append(cost).append(unit).toString());
    }
}
