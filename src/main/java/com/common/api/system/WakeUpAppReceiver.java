/*
 * Launches a chosen app once, on the next package-added broadcast, when a caller has armed it by
 * setting the two static fields.
 */
package com.common.api.system;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

public class WakeUpAppReceiver extends BroadcastReceiver {
    public static String packName;
    public static boolean wakeUpControlFlag;

    @Override
    public void onReceive(Context context, Intent intent) {
        // Any package-added broadcast while armed clears both fields, whether or not a launch
        // intent was found, so each arming yields at most one launch.
        if (wakeUpControlFlag && Intent.ACTION_PACKAGE_ADDED.equals(intent.getAction())) {
            PackageManager packageManager = context.getPackageManager();
            if (packName != null) {
                Intent installIntent = packageManager.getLaunchIntentForPackage(packName);
                if (installIntent != null) {
                    installIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(installIntent);
                }
            }
            wakeUpControlFlag = false;
            packName = null;
        }
    }
}
