package com.valvora.comm.internal.factory

import com.valvora.comm.CommChannel
import com.valvora.comm.CommConfig

/**
 * 按配置创建通道
 */
fun interface ChannelFactory {
    fun create(config: CommConfig): CommChannel
}
