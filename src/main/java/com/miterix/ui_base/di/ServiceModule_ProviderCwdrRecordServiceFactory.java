/*
 * Exposes CwdrRecordServiceImpl as the CwdrRecordService interface. The implementation is pulled
 * from the stored Provider on each get() and then passed to
 * ServiceModule.INSTANCE.providerCwdrRecordService. No instance is retained between calls.
 */
package com.miterix.ui_base.di;

import com.miterix.service.CwdrRecordService;
import com.miterix.service.impl.CwdrRecordServiceImpl;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

public final class ServiceModule_ProviderCwdrRecordServiceFactory implements Factory<CwdrRecordService> {
  private final Provider<CwdrRecordServiceImpl> cwdrRecordServiceImplProvider;

  private ServiceModule_ProviderCwdrRecordServiceFactory(
      Provider<CwdrRecordServiceImpl> cwdrRecordServiceImplProvider) {
    this.cwdrRecordServiceImplProvider = cwdrRecordServiceImplProvider;
  }

  @Override
  public CwdrRecordService get() {
    // Resolving the provider first means the implementation and its own dependencies are built
    // before the module method runs.
    return providerCwdrRecordService(cwdrRecordServiceImplProvider.get());
  }

  public static ServiceModule_ProviderCwdrRecordServiceFactory create(
      Provider<CwdrRecordServiceImpl> cwdrRecordServiceImplProvider) {
    return new ServiceModule_ProviderCwdrRecordServiceFactory(cwdrRecordServiceImplProvider);
  }

  public static CwdrRecordService providerCwdrRecordService(
      CwdrRecordServiceImpl cwdrRecordServiceImpl) {
    // A null module result raises a NullPointerException.
    return Preconditions.checkNotNullFromProvides(ServiceModule.INSTANCE.providerCwdrRecordService(cwdrRecordServiceImpl));
  }
}
