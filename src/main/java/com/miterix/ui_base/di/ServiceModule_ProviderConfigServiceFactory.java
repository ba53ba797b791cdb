/*
 * Binds ConfigService to ConfigServiceImpl: get() obtains the implementation from its Provider and
 * passes it through ServiceModule.INSTANCE.providerConfigService. The factory keeps only the
 * provider, so each call resolves it again.
 */
package com.miterix.ui_base.di;

import com.miterix.service.ConfigService;
import com.miterix.service.impl.ConfigServiceImpl;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

public final class ServiceModule_ProviderConfigServiceFactory implements Factory<ConfigService> {
  private final Provider<ConfigServiceImpl> configServiceImplProvider;

  private ServiceModule_ProviderConfigServiceFactory(
      Provider<ConfigServiceImpl> configServiceImplProvider) {
    this.configServiceImplProvider = configServiceImplProvider;
  }

  @Override
  public ConfigService get() {
    return providerConfigService(configServiceImplProvider.get());
  }

  public static ServiceModule_ProviderConfigServiceFactory create(
      Provider<ConfigServiceImpl> configServiceImplProvider) {
    return new ServiceModule_ProviderConfigServiceFactory(configServiceImplProvider);
  }

  public static ConfigService providerConfigService(ConfigServiceImpl configServiceImpl) {
    // Throws a NullPointerException if the module returns null, so callers never receive a null
    // ConfigService.
    return Preconditions.checkNotNullFromProvides(ServiceModule.INSTANCE.providerConfigService(configServiceImpl));
  }
}
