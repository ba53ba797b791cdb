/*
 * Maps DownloadServiceImpl to DownloadService. get() asks the held Provider for the implementation
 * and routes it through ServiceModule.INSTANCE.providerDownloadService. Nothing is cached here, so
 * one shared service depends on the provider's scope.
 */
package com.miterix.ui_base.di;

import com.miterix.service.DownloadService;
import com.miterix.service.impl.DownloadServiceImpl;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

public final class ServiceModule_ProviderDownloadServiceFactory implements Factory<DownloadService> {
  private final Provider<DownloadServiceImpl> downloadServiceImplProvider;

  private ServiceModule_ProviderDownloadServiceFactory(
      Provider<DownloadServiceImpl> downloadServiceImplProvider) {
    this.downloadServiceImplProvider = downloadServiceImplProvider;
  }

  @Override
  public DownloadService get() {
    return providerDownloadService(downloadServiceImplProvider.get());
  }

  public static ServiceModule_ProviderDownloadServiceFactory create(
      Provider<DownloadServiceImpl> downloadServiceImplProvider) {
    // Used to wire the factory into a component; it only stores the provider and triggers no
    // construction.
    return new ServiceModule_ProviderDownloadServiceFactory(downloadServiceImplProvider);
  }

  public static DownloadService providerDownloadService(DownloadServiceImpl downloadServiceImpl) {
    // A null module result triggers a NullPointerException.
    return Preconditions.checkNotNullFromProvides(ServiceModule.INSTANCE.providerDownloadService(downloadServiceImpl));
  }
}
