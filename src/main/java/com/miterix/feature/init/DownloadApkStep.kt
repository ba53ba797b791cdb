/*
 * Downloads the activity's apkUrl into the given file and returns whether the download succeeded.
 */
package com.miterix.feature.init

import java.io.File

private suspend fun downloadApkStep(
    activity: InitActivity,
    apkFile: File,
    logToUi: (String) -> Unit
): Boolean {
    return activity.downloadToFile(activity.apkUrl, apkFile, logToUi)
}
