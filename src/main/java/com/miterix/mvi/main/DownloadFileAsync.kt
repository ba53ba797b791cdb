/*
 * Downloads a URL into a fresh file at the given path and emits that file to the LiveData scope,
 * or null if the download reports failure.
 */
package com.miterix.mvi.main

import androidx.lifecycle.LiveDataScope
import com.valvora.alogx.ALog
import com.valvora.sikcore.extension.createNewFile
import com.valvora.sikcore.extension.deleteIfExists
import com.valvora.sikcore.extension.file
import com.valvora.siknet.http.httpDownloadFile
import java.io.File

internal suspend fun LiveDataScope<File?>.downloadFileAsync(
    destFilePath: String,
    fileUrl: String
) {
    // Any old file is removed and an empty one created first, so the download never writes onto
    // earlier content.
    destFilePath.deleteIfExists()
    destFilePath.createNewFile()

    val result: File? = when {
        fileUrl.httpDownloadFile(
            file = destFilePath.file(),
            progressListener = { current: Long, total: Long, done: Boolean ->
                if (!done) {
                    // For example, 512 of 2048 bytes logs 25.0; a total of 0 yields NaN or
                    // Infinity, not an exception.
                    ALog.i("下载进度:" + current * 1.0f / total * 100 + "%")
                }
            }
        ) -> destFilePath.file()
        else -> {
            ALog.i("文件下载失败")
            null
        }
    }
    emit(result)
}
