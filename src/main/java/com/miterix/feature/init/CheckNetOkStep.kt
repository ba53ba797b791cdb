/*
 * Returns whether the activity's system-API Ethernet setup succeeded for the given IP.
 */
package com.miterix.feature.init

private suspend fun checkNetOkStep(
    activity: InitActivity,
    ip: String,
    logToUi: (String) -> Unit
): Boolean {
    return activity.tryConfigureEthernetBySystemApi(ip, logToUi)
}
