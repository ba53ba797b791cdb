/*
 * Pairs an integer result code with a message, and companion factories build the success and
 * failure forms.
 */
package com.miterix.domain.server.model.rsp

data class HuoyanVerifyResultRsp(
    val code: Int,
    val msg: String
) {
    companion object {

        fun success(): HuoyanVerifyResultRsp {
            // Code 0 is the value that marks success.
            return HuoyanVerifyResultRsp(0, "")
        }

        fun failed(code: Int, msg: String): HuoyanVerifyResultRsp {
            return HuoyanVerifyResultRsp(code, msg)
        }

    }
}
