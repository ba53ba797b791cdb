/*
 * Provides OperationService by fetching an OperationServiceImpl from its Provider and passing it
 * to ServiceModule.INSTANCE.providerOperationService. The factory holds only that provider, and
 * every get() repeats the fetch and the module call.
 */
package com.miterix.ui_base.di;

import com.miterix.service.OperationService;
import com.miterix.service.impl.OperationServiceImpl;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

public final class ServiceModule_ProviderOperationServiceFactory implements Factory<OperationService> {
  private final Provider<OperationServiceImpl> operationServiceImplProvider;

  private ServiceModule_ProviderOperationServiceFactory(
      Provider<OperationServiceImpl> operationServiceImplProvider) {
    this.operationServiceImplProvider = operationServiceImplProvider;
  }

  @Override
  public OperationService get() {
    // If the provider throws while building the implementation, the module method is never
    // reached.
    return providerOperationService(operationServiceImplProvider.get());
  }

  public static ServiceModule_ProviderOperationServiceFactory create(
      Provider<OperationServiceImpl> operationServiceImplProvider) {
    return new ServiceModule_ProviderOperationServiceFactory(operationServiceImplProvider);
  }

  public static OperationService providerOperationService(
      OperationServiceImpl operationServiceImpl) {
    // Checks the module's return value and throws a NullPointerException on null.
    return Preconditions.checkNotNullFromProvides(ServiceModule.INSTANCE.providerOperationService(operationServiceImpl));
  }
}
