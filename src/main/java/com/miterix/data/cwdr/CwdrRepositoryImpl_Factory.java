/*
 * Dagger factory that builds CwdrRepositoryImpl with its no-argument constructor. get() returns a
 * new instance on every call, and create() returns a single shared factory.
 */
package com.miterix.data.cwdr;

import dagger.internal.Factory;

public final class CwdrRepositoryImpl_Factory implements Factory<CwdrRepositoryImpl> {
  @Override
  public CwdrRepositoryImpl get() {
    return newInstance();
  }

  public static CwdrRepositoryImpl_Factory create() {
    return InstanceHolder.INSTANCE;
  }

  public static CwdrRepositoryImpl newInstance() {
    return new CwdrRepositoryImpl();
  }

  private static final class InstanceHolder {
    static final CwdrRepositoryImpl_Factory INSTANCE = new CwdrRepositoryImpl_Factory();
  }
}
