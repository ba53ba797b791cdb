/*
 * Builds channels by resolving a factory for a config through ChannelRegistry. The init block
 * registers the four built-in config types the first time the object is used, before open or
 * register run.
 */
package com.valvora.comm

import com.valvora.comm.internal.channel.CanChannelImpl
import com.valvora.comm.internal.channel.SerialChannelImpl
import com.valvora.comm.internal.channel.UsbHidChannelImpl
import com.valvora.comm.internal.channel.UsbSerialChannelImpl
import com.valvora.comm.internal.factory.ChannelRegistry

object SikComm {
    @JvmStatic
    fun open(config: CommConfig): CommChannel {
        // A config with no matching factory raises IllegalStateException naming its class, and no
        // channel is created.
        val factory = ChannelRegistry.resolve(config) ?: throw IllegalStateException(
            "No channel factory registered for ${config::class.simpleName}"
        )
        return factory.create(config)
    }

    @JvmStatic
    fun register(configClass: Class<out CommConfig>, factory: (CommConfig) -> CommChannel) {
        // Adapts a Java Class and function into the registry's KClass-keyed form.
        ChannelRegistry.register(configClass.kotlin) { config -> factory(config) }
    }

    init {
        ChannelRegistry.register(SerialConfig::class) { SerialChannelImpl(it as SerialConfig) }
        ChannelRegistry.register(CanConfig::class) { CanChannelImpl(it as CanConfig) }
        ChannelRegistry.register(UsbSerialConfig::class) { UsbSerialChannelImpl(it as UsbSerialConfig) }
        ChannelRegistry.register(UsbHidConfig::class) { UsbHidChannelImpl(it as UsbHidConfig) }
    }
}
