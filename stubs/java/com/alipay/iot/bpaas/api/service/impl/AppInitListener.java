// Stand-in for the Alipay IoT BPaaS client SDK (com.alipay.iot.bpaas.api; vendor AAR, on no public registry): told when an app has been accepted by the BPaaS service.
package com.alipay.iot.bpaas.api.service.impl;

import com.alipay.iot.bpaas.api.app.AppInfo;

public interface AppInitListener {
    void onInited(AppInfo app);
}
