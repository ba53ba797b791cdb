// Stand-in for the Alipay IoT BPaaS client SDK (com.alipay.iot.bpaas.api; vendor AAR, on no public registry): an app registered with the BPaaS service by init.
package com.alipay.iot.bpaas.api.app;

import android.os.Bundle;

public class AppInfo {
    public String appId;
    public String appVersion;
    /** extra values sent along with each service start */
    public Bundle extInfo = new Bundle();
    /** set once the service accepted the app */
    public volatile boolean inited;

    public AppInfo(String appId, String appVersion) {
        this.appId = appId;
        this.appVersion = appVersion;
    }
}
