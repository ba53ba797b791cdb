// Stand-in for the device vendor system SDK com.common.apiutil (vendor, on no public registry): the device's system-UI switches. An app cannot show or hide the system bars of the whole device here, so each call records the wanted state (isStatusBarShown / isNavigationBarShown), kept for the process.
package com.common.apiutil.system;

import android.content.Context;

public class SystemApiUtil {
    private static volatile boolean statusBarShown = true;
    private static volatile boolean navigationBarShown = true;

    private final Context context;

    public SystemApiUtil(Context context) {
        this.context = context;
    }

    public void showStatusBar() {
        statusBarShown = true;
    }

    public void hideStatusBar() {
        statusBarShown = false;
    }

    public void showNavigationBar() {
        navigationBarShown = true;
    }

    public void hideNavigationBar() {
        navigationBarShown = false;
    }

    public boolean isStatusBarShown() {
        return statusBarShown;
    }

    public boolean isNavigationBarShown() {
        return navigationBarShown;
    }
}
