/*
 * Dagger factory for SDKUtilsImpl, which takes no dependencies. create() returns one shared
 * factory held in a lazily initialized holder class, while get() builds a new SDKUtilsImpl on
 * every call.
 */
package com.miterix.zenridex;

import dagger.internal.Factory;

public final class SDKUtilsImpl_Factory implements Factory<SDKUtilsImpl> {
  @Override
  public SDKUtilsImpl get() {
    return newInstance();
  }

  public static SDKUtilsImpl_Factory create() {
    return InstanceHolder.INSTANCE;
  }

  public static SDKUtilsImpl newInstance() {
    return new SDKUtilsImpl();
  }

  private static final class InstanceHolder {
    static final SDKUtilsImpl_Factory INSTANCE = new SDKUtilsImpl_Factory();
  }
}
