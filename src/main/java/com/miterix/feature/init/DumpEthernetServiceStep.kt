/*
 * Writes the activity's Ethernet service method dump through the supplied UI logger.
 */
package com.miterix.feature.init

private fun dumpEthernetServiceStep(activity: InitActivity, logToUi: (String) -> Unit) {
    activity.dumpEthernetServiceMethods(logToUi)
}
