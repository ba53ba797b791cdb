package com.valvora.comm.internal.factory

import com.valvora.comm.CommConfig
import java.util.concurrent.ConcurrentHashMap
import kotlin.reflect.KClass

/**
 * 配置类型到通道工厂的注册表，同一配置类型后注册的覆盖先注册的
 */
object ChannelRegistry {

    private val factories = ConcurrentHashMap<KClass<out CommConfig>, ChannelFactory>()

    fun register(configClass: KClass<out CommConfig>, factory: ChannelFactory) {
        factories[configClass] = factory
    }

    /**
     * 先按配置的实际类型查找，找不到时取第一个能接受它的父类型，都没有返回 null
     */
    fun resolve(config: CommConfig): ChannelFactory? {
        return factories[config::class]
            ?: factories.entries.firstOrNull { it.key.isInstance(config) }?.value
    }
}
