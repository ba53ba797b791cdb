/*
 * Supplies a PushHandler by resolving an MqttEventHandleImpl from the stored provider and passing
 * it to the provideMqttPushHandle method of the MqttModule singleton. The static create and
 * provideMqttPushHandle methods let callers build the factory, or call the module directly without
 * one.
 */
package com.miterix.selfopencard.di;

import com.miterix.domain.cwdr.PushHandler;
import com.miterix.selfopencard.features.event.MqttEventHandleImpl;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

public final class MqttModule_ProvideMqttPushHandleFactory implements Factory<PushHandler> {
  private final Provider<MqttEventHandleImpl> mqttEventHandleImplProvider;

  private MqttModule_ProvideMqttPushHandleFactory(
      Provider<MqttEventHandleImpl> mqttEventHandleImplProvider) {
    this.mqttEventHandleImplProvider = mqttEventHandleImplProvider;
  }

  @Override
  public PushHandler get() {
    // The handler provider is resolved again on every get call.
    return provideMqttPushHandle(mqttEventHandleImplProvider.get());
  }

  public static MqttModule_ProvideMqttPushHandleFactory create(
      Provider<MqttEventHandleImpl> mqttEventHandleImplProvider) {
    return new MqttModule_ProvideMqttPushHandleFactory(mqttEventHandleImplProvider);
  }

  public static PushHandler provideMqttPushHandle(MqttEventHandleImpl mqttEventHandleImpl) {
    // If the module method returns null, checkNotNullFromProvides throws instead of handing null
    // to consumers.
    return Preconditions.checkNotNullFromProvides(MqttModule.INSTANCE.provideMqttPushHandle(mqttEventHandleImpl));
  }
}
