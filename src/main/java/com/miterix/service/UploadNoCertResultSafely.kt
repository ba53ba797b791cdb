/*
 * Uploads a no-card payment result; an Exception from the upload is swallowed, not passed to the
 * caller.
 */
package com.miterix.service

import com.miterix.domain.cwdr.model.req.CwdrNoCardResultReq

internal suspend fun uploadNoCertResultSafely(req: CwdrNoCardResultReq) {
  try {
    GlobalService.cwdrRecordService.uploadNoCertPayResult(req)
  } catch (_: Exception) {
    // 忽略上报结果错误
  }
}
