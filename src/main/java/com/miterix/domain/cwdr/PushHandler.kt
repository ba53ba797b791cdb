/*
 * Handles one incoming push message of any payload type and may throw
 * UnsupportedEncodingException.
 */
package com.miterix.domain.cwdr

import com.miterix.domain.entity.PushModel
import java.io.UnsupportedEncodingException

/**
 * 推送消息的处理接口
 */
interface PushHandler {
    @Throws(UnsupportedEncodingException::class)
    fun handlerMessage(data: PushModel<out Any?>)
}
