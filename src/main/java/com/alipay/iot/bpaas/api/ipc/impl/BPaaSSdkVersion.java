/*
 * Reads the BPaaS SDK version that a package declares in its manifest meta-data and says whether
 * that version supports call-style requests. updateVersion writes the shared static field and
 * isSupportCaller only reads it, so isSupportCaller reports false until an update has stored a
 * version.
 */
package com.alipay.iot.bpaas.api.ipc.impl;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.alipay.iot.bpaas.api.log.Log;
import com.alipay.iot.bpaas.api.utils.StringUtil;

public class BPaaSSdkVersion {
    private static String sBPaaSSdkVersion;
    private final static String SUPPORT_CALLER_VERSION = "3.0.1";

    private final static String BPAAS_SDK_VERSION = "bpaas_sdk_version";

    /**
     * False while no version is stored; otherwise true when StringUtil.compareVersion against
     * 3.0.1 is not negative.
     */
    public static boolean isSupportCaller() {
        return sBPaaSSdkVersion != null && StringUtil.compareVersion(sBPaaSSdkVersion, SUPPORT_CALLER_VERSION) >= 0;
    }

    public static void updateVersion(Context context, String pkg) {
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(pkg, PackageManager.GET_META_DATA);
            // If the package has no meta-data, the version stored earlier is kept.
            if (info != null && info.metaData != null) {
                sBPaaSSdkVersion = info.metaData.getString(BPAAS_SDK_VERSION, null);
                Log.i("BPaaSIpcChannel", "BPAAS_SDK_VERSION " + sBPaaSSdkVersion);
            }
        } catch (Throwable e) {
            // Any failure, such as an unknown package, clears the version, so isSupportCaller then
            // returns false.
            Log.w("BPaaSIpcChannel", "get meta info fail", e);
            sBPaaSSdkVersion = null;
        }
    }
}
