/*
 * Downloads a URL into the shared download folder under a given name, reporting whole-percent
 * progress through an optional callback. It returns the target file only if that file exists once
 * the download call finishes.
 */
package com.miterix.service.impl

import com.valvora.alogx.ALog
import com.valvora.siknet.http.httpDownloadFile
import com.miterix.domain.common.config.Constants
import com.miterix.service.DownloadService

import java.io.File

import javax.inject.Inject

class DownloadServiceImpl @Inject constructor(
):DownloadService {
    override suspend fun downloadFile(url: String, name: String,progress:((Int)->Unit)?): File? {
        val f=File(Constants.downloadFolder,name)
        url.httpDownloadFile(file=f){
                current, total, done ->
            progress?.invoke((current*100/total).toInt().coerceAtMost(100))
            if(done){
                ALog.i("下载完成")
            }

        }
        // Only existence on disk is checked.
        return if(f.exists()){
            f
        }else{
            null
        }
    }
}
