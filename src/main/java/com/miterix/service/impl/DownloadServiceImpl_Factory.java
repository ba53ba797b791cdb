/*
 * Produces DownloadServiceImpl, which takes no dependencies. create therefore hands out one shared
 * factory, while get still constructs a new service on each call.
 */
package com.miterix.service.impl;

import dagger.internal.Factory;

@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class DownloadServiceImpl_Factory implements Factory<DownloadServiceImpl> {
  @Override
  public DownloadServiceImpl get() {
    return newInstance();
  }

  public static DownloadServiceImpl_Factory create() {
    return InstanceHolder.INSTANCE;
  }

  public static DownloadServiceImpl newInstance() {
    return new DownloadServiceImpl();
  }

  // The JVM initializes this holder class, and with it INSTANCE, once, on first access from
  // create.
  private static final class InstanceHolder {
    static final DownloadServiceImpl_Factory INSTANCE = new DownloadServiceImpl_Factory();
  }
}
