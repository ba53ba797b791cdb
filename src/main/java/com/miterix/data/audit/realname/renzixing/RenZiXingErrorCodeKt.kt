/*
 * Converts any BaseRsp into a Result: rtn codes 0 and 1, plus any exceptCodeList entries, succeed,
 * and all others fail.
 */
@file:JvmName("RenZiXingErrorCodeKt")

package com.miterix.data.audit.realname.renzixing

import com.miterix.data.audit.realname.renzixing.model.rsp.BaseRsp

// 扩展函数：快速判断响应结果是否成功
fun <T : BaseRsp> T.toResult(exceptCodeList: List<Int> = emptyList()): Result<T> {
    val successCode = listOf(//成功code：0，1
        RenZiXingErrorCode.SUCCESS_0.code,
        RenZiXingErrorCode.SUCCESS_1.code,
    )
    val finalSuccessCode = (successCode + exceptCodeList)
    return if (finalSuccessCode.contains(rtn)) {
        Result.success(this)
    } else {
        // For rtn 5, the exception message is "5: " followed by msg.
        Result.failure(Exception("${rtn}: ${msg}"))
    }
}
