/*
 * Sealed parent of the response models, each carrying a status code and message.
 */
package com.miterix.data.audit.realname.huoyan.model.rsp

/**
 * 货眼基础返回对象
 */
sealed interface BaseRsp {
    val code: Int
    val message: String
}
