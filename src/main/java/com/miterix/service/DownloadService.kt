/*
 * Declares one suspend download call, held in GlobalService.downloadService.
 */
package com.miterix.service

import java.io.File

interface DownloadService {
    /**
     * progress defaults to null, and overrides inherit that default; the File result is nullable.
     */
    suspend fun downloadFile(
        url: String,
        name: String,
        progress: ((Int) -> Unit)? = null,
    ): File?
}
