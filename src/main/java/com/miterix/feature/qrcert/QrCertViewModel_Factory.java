/*
 * Builds QrCertViewModel instances for Dagger by holding five providers and, on each get() call,
 * pulling one value from each and handing them to newInstance, which calls the constructor. The
 * constructor is private, so create() is the only way to build the factory.
 */
package com.miterix.feature.qrcert;

import com.miterix.feature.realname.session.RealNameSessionStore;
import com.miterix.service.ConfigService;
import com.miterix.service.CwdrRecordService;
import com.miterix.service.OperationService;
import com.miterix.service.QueryService;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class QrCertViewModel_Factory implements Factory<QrCertViewModel> {
  private final Provider<QueryService> queryServiceProvider;

  private final Provider<OperationService> operationServiceProvider;

  private final Provider<RealNameSessionStore> sessionStoreProvider;

  private final Provider<CwdrRecordService> cwdrRecordServiceProvider;

  private final Provider<ConfigService> configServiceProvider;

  private QrCertViewModel_Factory(Provider<QueryService> queryServiceProvider,
      Provider<OperationService> operationServiceProvider,
      Provider<RealNameSessionStore> sessionStoreProvider,
      Provider<CwdrRecordService> cwdrRecordServiceProvider,
      Provider<ConfigService> configServiceProvider) {
    this.queryServiceProvider = queryServiceProvider;
    this.operationServiceProvider = operationServiceProvider;
    this.sessionStoreProvider = sessionStoreProvider;
    this.cwdrRecordServiceProvider = cwdrRecordServiceProvider;
    this.configServiceProvider = configServiceProvider;
  }

  @Override
  public QrCertViewModel get() {
    // Providers are read in this view model's parameter order (query, operation, session store,
    // record service, config), and each call yields a new view model, whatever the providers
    // themselves return.
    return newInstance(queryServiceProvider.get(), operationServiceProvider.get(), sessionStoreProvider.get(), cwdrRecordServiceProvider.get(), configServiceProvider.get());
  }

  /**
   * Only stores the five providers without calling any of them, so no dependency is resolved until
   * get() runs.
   */
  public static QrCertViewModel_Factory create(Provider<QueryService> queryServiceProvider,
      Provider<OperationService> operationServiceProvider,
      Provider<RealNameSessionStore> sessionStoreProvider,
      Provider<CwdrRecordService> cwdrRecordServiceProvider,
      Provider<ConfigService> configServiceProvider) {
    return new QrCertViewModel_Factory(queryServiceProvider, operationServiceProvider, sessionStoreProvider, cwdrRecordServiceProvider, configServiceProvider);
  }

  /**
   * Takes dependencies that are already resolved and passes them straight to the constructor,
   * bypassing the providers.
   */
  public static QrCertViewModel newInstance(QueryService queryService,
      OperationService operationService, RealNameSessionStore sessionStore,
      CwdrRecordService cwdrRecordService, ConfigService configService) {
    return new QrCertViewModel(queryService, operationService, sessionStore, cwdrRecordService, configService);
  }
}
