/*
 * Maps a HuoYan response to a Result by its code, giving token expiry its own error.
 */
@file:JvmName("HuoYErrorCodeKt")

package com.miterix.data.audit.realname.huoyan

import com.miterix.data.audit.realname.huoyan.model.rsp.BaseRsp
import com.miterix.domain.audit.realname.error.AuditRealNameError

/**
 * 若 code 属于 SUCCESS + exceptCodeList 则返回成功；
 * code 为 Token 失效时返回 TokenExpired，否则返回普通失败
 */
fun <T : BaseRsp> T.toResult(exceptCodeList: List<Int> = emptyList()): Result<T> = if ((listOf(HuoYErrorCode.SUCCESS.code) + exceptCodeList).contains(this.code)) {
    Result.success(this)
} else if (this.code == HuoYErrorCode.TOKEN_EXPIRED.code) {
    // Checked after the success list, so code 8 in exceptCodeList yields success.
    Result.failure(AuditRealNameError.TokenExpired(message))
} else {
    Result.failure(Exception("${this.code}: ${this.message}"))
}
