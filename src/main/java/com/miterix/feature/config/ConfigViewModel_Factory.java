/*
 * Builds ConfigViewModel objects from four providers held by the factory. The create method wraps
 * the providers. Each get call pulls one value from every provider and hands them, in a fixed
 * order, to newInstance, which runs the ConfigViewModel constructor. Whether the same service
 * object recurs across calls depends on each provider, not on this class.
 */
package com.miterix.feature.config;

import com.miterix.feature.realname.session.RealNameSessionStore;
import com.miterix.service.ConfigService;
import com.miterix.service.CwdrRecordService;
import com.miterix.service.OperationService;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class ConfigViewModel_Factory implements Factory<ConfigViewModel> {
  private final Provider<ConfigService> configServiceProvider;

  private final Provider<OperationService> operationServiceProvider;

  private final Provider<CwdrRecordService> cwdrRecordServiceProvider;

  private final Provider<RealNameSessionStore> sessionStoreProvider;

  /**
   * Private, so the only way to get an instance is through create. Providers are stored without
   * null checks, so a null provider only shows up as a NullPointerException when get runs.
   */
  private ConfigViewModel_Factory(Provider<ConfigService> configServiceProvider,
      Provider<OperationService> operationServiceProvider,
      Provider<CwdrRecordService> cwdrRecordServiceProvider,
      Provider<RealNameSessionStore> sessionStoreProvider) {
    this.configServiceProvider = configServiceProvider;
    this.operationServiceProvider = operationServiceProvider;
    this.cwdrRecordServiceProvider = cwdrRecordServiceProvider;
    this.sessionStoreProvider = sessionStoreProvider;
  }

  @Override
  public ConfigViewModel get() {
    // Calls get on every provider each time, so nothing is cached here. The argument order must
    // match newInstance: config, operation, cwdr record, then session store.
    return newInstance(configServiceProvider.get(), operationServiceProvider.get(), cwdrRecordServiceProvider.get(), sessionStoreProvider.get());
  }

  /**
   * Static entry point that wraps the four providers in a new factory. It does not touch the
   * providers until get is called.
   */
  public static ConfigViewModel_Factory create(Provider<ConfigService> configServiceProvider,
      Provider<OperationService> operationServiceProvider,
      Provider<CwdrRecordService> cwdrRecordServiceProvider,
      Provider<RealNameSessionStore> sessionStoreProvider) {
    return new ConfigViewModel_Factory(configServiceProvider, operationServiceProvider, cwdrRecordServiceProvider, sessionStoreProvider);
  }

  /**
   * Builds the view model straight from ready instances, without providers. The get method routes
   * through here too, so the constructor call lives in one place.
   */
  public static ConfigViewModel newInstance(ConfigService configService,
      OperationService operationService, CwdrRecordService cwdrRecordService,
      RealNameSessionStore sessionStore) {
    return new ConfigViewModel(configService, operationService, cwdrRecordService, sessionStore);
  }
}
