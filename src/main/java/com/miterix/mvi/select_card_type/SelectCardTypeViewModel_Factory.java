/*
 * Builds SelectCardTypeViewModel instances for Dagger from four providers, one per constructor
 * dependency. Callers obtain the factory with create, and each get call resolves every provider
 * once and passes the values to newInstance, which calls the constructor. The providers are fixed
 * when the factory is made, so service sharing between view models follows only from each
 * provider's scope.
 */
package com.miterix.mvi.select_card_type;

import com.miterix.feature.realname.session.RealNameSessionStore;
import com.miterix.service.ConfigService;
import com.miterix.service.CwdrRecordService;
import com.miterix.service.OperationService;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class SelectCardTypeViewModel_Factory implements Factory<SelectCardTypeViewModel> {
  /**
   * Providers are stored so that no service is resolved until get runs.
   */
  private final Provider<ConfigService> configServiceProvider;

  private final Provider<RealNameSessionStore> sessionStoreProvider;

  private final Provider<CwdrRecordService> cwdrRecordServiceProvider;

  private final Provider<OperationService> operationServiceProvider;

  private SelectCardTypeViewModel_Factory(Provider<ConfigService> configServiceProvider,
      Provider<RealNameSessionStore> sessionStoreProvider,
      Provider<CwdrRecordService> cwdrRecordServiceProvider,
      Provider<OperationService> operationServiceProvider) {
    this.configServiceProvider = configServiceProvider;
    this.sessionStoreProvider = sessionStoreProvider;
    this.cwdrRecordServiceProvider = cwdrRecordServiceProvider;
    this.operationServiceProvider = operationServiceProvider;
  }

  /**
   * Values are fetched in constructor order, starting with the config service; the four parameter
   * types differ, so a reordering mistake fails to compile.
   */
  @Override
  public SelectCardTypeViewModel get() {
    return newInstance(configServiceProvider.get(), sessionStoreProvider.get(), cwdrRecordServiceProvider.get(), operationServiceProvider.get());
  }

  public static SelectCardTypeViewModel_Factory create(
      Provider<ConfigService> configServiceProvider,
      Provider<RealNameSessionStore> sessionStoreProvider,
      Provider<CwdrRecordService> cwdrRecordServiceProvider,
      Provider<OperationService> operationServiceProvider) {
    return new SelectCardTypeViewModel_Factory(configServiceProvider, sessionStoreProvider, cwdrRecordServiceProvider, operationServiceProvider);
  }

  public static SelectCardTypeViewModel newInstance(ConfigService configService,
      RealNameSessionStore sessionStore, CwdrRecordService cwdrRecordService,
      OperationService operationService) {
    return new SelectCardTypeViewModel(configService, sessionStore, cwdrRecordService, operationService);
  }
}
