/*
 * Dagger module that supplies MqttEventHandleImpl wherever PushHandler is injected, as one
 * singleton instance within its component.
 */
package com.miterix.selfopencard.di

import com.miterix.domain.cwdr.PushHandler
import com.miterix.selfopencard.features.event.MqttEventHandleImpl
import dagger.Module
import dagger.Provides
import javax.inject.Singleton

@Module
object MqttModule {

    @Singleton
    @Provides
    fun provideMqttPushHandle(
        mqttEventHandleImpl: MqttEventHandleImpl
    ): PushHandler = mqttEventHandleImpl

}
