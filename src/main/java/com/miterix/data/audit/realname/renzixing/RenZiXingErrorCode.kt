package com.miterix.data.audit.realname.renzixing

// 状态码枚举
enum class RenZiXingErrorCode(val code: Int, val desc: String) {
    //0
    SUCCESS_0(0, "成功"),
    //1
    SUCCESS_1(1, "失败"),
    //未知错误
    UNKNOWN(-1, "未知错误"),
}
