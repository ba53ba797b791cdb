/*
 * Returns the IP, possibly null, that the activity's non-conflicting IP search yields when given
 * 30.
 */
package com.miterix.feature.init

private fun pickIpStep(activity: InitActivity, logToUi: (String) -> Unit): String? {
    return activity.pickNonConflictingIp(logToUi, 30)
}
