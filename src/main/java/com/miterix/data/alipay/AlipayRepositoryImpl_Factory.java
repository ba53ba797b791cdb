/*
 * Dagger factory that builds AlipayRepositoryImpl through its no-argument constructor. Each get()
 * creates a new instance, while create() always hands out the one shared factory.
 */
package com.miterix.data.alipay;

import dagger.internal.Factory;

public final class AlipayRepositoryImpl_Factory implements Factory<AlipayRepositoryImpl> {
  @Override
  public AlipayRepositoryImpl get() {
    return newInstance();
  }

  public static AlipayRepositoryImpl_Factory create() {
    return InstanceHolder.INSTANCE;
  }

  public static AlipayRepositoryImpl newInstance() {
    return new AlipayRepositoryImpl();
  }

  private static final class InstanceHolder {
    static final AlipayRepositoryImpl_Factory INSTANCE = new AlipayRepositoryImpl_Factory();
  }
}
