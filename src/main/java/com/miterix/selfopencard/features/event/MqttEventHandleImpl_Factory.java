/*
 * Creates MqttEventHandleImpl objects, which need no dependencies. create returns one shared
 * factory, while get and newInstance build a new handler on every call.
 */
package com.miterix.selfopencard.features.event;

import dagger.internal.Factory;

public final class MqttEventHandleImpl_Factory implements Factory<MqttEventHandleImpl> {
  @Override
  public MqttEventHandleImpl get() {
    return newInstance();
  }

  public static MqttEventHandleImpl_Factory create() {
    return InstanceHolder.INSTANCE;
  }

  public static MqttEventHandleImpl newInstance() {
    return new MqttEventHandleImpl();
  }

  /**
   * The holder class creates the shared factory only when create first reads it.
   */
  private static final class InstanceHolder {
    static final MqttEventHandleImpl_Factory INSTANCE = new MqttEventHandleImpl_Factory();
  }
}
