/*
 * Returns the activity's prepared APK file, possibly null, passing its preferApkPath value.
 */
package com.miterix.feature.init

import java.io.File

private fun prepareApkFileStep(activity: InitActivity, logToUi: (String) -> Unit): File? {
    return activity.prepareApkFile(activity.preferApkPath, logToUi)
}
