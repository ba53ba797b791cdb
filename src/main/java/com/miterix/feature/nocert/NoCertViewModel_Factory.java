/*
 * Builds NoCertViewModel instances for Dagger by holding five providers and, on each get() call,
 * pulling one value from each and handing them to newInstance, which calls the constructor. The
 * constructor is private, so create() is the only way to build the factory.
 */
package com.miterix.feature.nocert;

import com.miterix.feature.realname.session.RealNameSessionStore;
import com.miterix.service.ConfigService;
import com.miterix.service.CwdrRecordService;
import com.miterix.service.OperationService;
import com.miterix.service.QueryService;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class NoCertViewModel_Factory implements Factory<NoCertViewModel> {
  private final Provider<QueryService> queryServiceProvider;

  private final Provider<ConfigService> configServiceProvider;

  private final Provider<OperationService> operationServiceProvider;

  private final Provider<RealNameSessionStore> sessionStoreProvider;

  private final Provider<CwdrRecordService> cwdrRecordServiceProvider;

  private NoCertViewModel_Factory(Provider<QueryService> queryServiceProvider,
      Provider<ConfigService> configServiceProvider,
      Provider<OperationService> operationServiceProvider,
      Provider<RealNameSessionStore> sessionStoreProvider,
      Provider<CwdrRecordService> cwdrRecordServiceProvider) {
    this.queryServiceProvider = queryServiceProvider;
    this.configServiceProvider = configServiceProvider;
    this.operationServiceProvider = operationServiceProvider;
    this.sessionStoreProvider = sessionStoreProvider;
    this.cwdrRecordServiceProvider = cwdrRecordServiceProvider;
  }

  @Override
  public NoCertViewModel get() {
    // Providers are read in the view model's parameter order (query, config, operation, session
    // store, record service), and each call yields a new view model, whatever the providers
    // themselves return.
    return newInstance(queryServiceProvider.get(), configServiceProvider.get(), operationServiceProvider.get(), sessionStoreProvider.get(), cwdrRecordServiceProvider.get());
  }

  /**
   * Only stores the five providers without calling any of them, so no dependency is resolved until
   * get() runs.
   */
  public static NoCertViewModel_Factory create(Provider<QueryService> queryServiceProvider,
      Provider<ConfigService> configServiceProvider,
      Provider<OperationService> operationServiceProvider,
      Provider<RealNameSessionStore> sessionStoreProvider,
      Provider<CwdrRecordService> cwdrRecordServiceProvider) {
    return new NoCertViewModel_Factory(queryServiceProvider, configServiceProvider, operationServiceProvider, sessionStoreProvider, cwdrRecordServiceProvider);
  }

  /**
   * Takes dependencies that are already resolved and passes them straight to the constructor,
   * bypassing the providers.
   */
  public static NoCertViewModel newInstance(QueryService queryService,
      ConfigService configService, OperationService operationService,
      RealNameSessionStore sessionStore, CwdrRecordService cwdrRecordService) {
    return new NoCertViewModel(queryService, configService, operationService, sessionStore, cwdrRecordService);
  }
}
