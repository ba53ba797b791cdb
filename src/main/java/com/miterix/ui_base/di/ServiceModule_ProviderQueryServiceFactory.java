/*
 * Makes QueryServiceImpl available as QueryService by resolving the implementation's Provider on
 * each get() and delegating to ServiceModule.INSTANCE.providerQueryService. No result is stored,
 * so instance sharing is decided by the provider or the module.
 */
package com.miterix.ui_base.di;

import com.miterix.service.QueryService;
import com.miterix.service.impl.QueryServiceImpl;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

public final class ServiceModule_ProviderQueryServiceFactory implements Factory<QueryService> {
  private final Provider<QueryServiceImpl> queryServiceImplProvider;

  private ServiceModule_ProviderQueryServiceFactory(
      Provider<QueryServiceImpl> queryServiceImplProvider) {
    this.queryServiceImplProvider = queryServiceImplProvider;
  }

  @Override
  public QueryService get() {
    return providerQueryService(queryServiceImplProvider.get());
  }

  public static ServiceModule_ProviderQueryServiceFactory create(
      Provider<QueryServiceImpl> queryServiceImplProvider) {
    return new ServiceModule_ProviderQueryServiceFactory(queryServiceImplProvider);
  }

  public static QueryService providerQueryService(QueryServiceImpl queryServiceImpl) {
    // A null return from the module is turned into a NullPointerException here.
    return Preconditions.checkNotNullFromProvides(ServiceModule.INSTANCE.providerQueryService(queryServiceImpl));
  }
}
