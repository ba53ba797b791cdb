/*
 * Builds OcrCertViewModel instances for Dagger by holding five providers and, on each get() call,
 * pulling one value from each and handing them to newInstance, which calls the constructor. The
 * constructor is private, so create() is the only way to build the factory.
 */
package com.miterix.feature.ocrcert;

import com.miterix.feature.realname.session.RealNameSessionStore;
import com.miterix.service.ConfigService;
import com.miterix.service.CwdrRecordService;
import com.miterix.service.OperationService;
import com.miterix.service.QueryService;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class OcrCertViewModel_Factory implements Factory<OcrCertViewModel> {
  private final Provider<QueryService> queryServiceProvider;

  private final Provider<RealNameSessionStore> sessionStoreProvider;

  private final Provider<CwdrRecordService> cwdrRecordServiceProvider;

  private final Provider<OperationService> operationServiceProvider;

  private final Provider<ConfigService> configServiceProvider;

  private OcrCertViewModel_Factory(Provider<QueryService> queryServiceProvider,
      Provider<RealNameSessionStore> sessionStoreProvider,
      Provider<CwdrRecordService> cwdrRecordServiceProvider,
      Provider<OperationService> operationServiceProvider,
      Provider<ConfigService> configServiceProvider) {
    this.queryServiceProvider = queryServiceProvider;
    this.sessionStoreProvider = sessionStoreProvider;
    this.cwdrRecordServiceProvider = cwdrRecordServiceProvider;
    this.operationServiceProvider = operationServiceProvider;
    this.configServiceProvider = configServiceProvider;
  }

  @Override
  public OcrCertViewModel get() {
    // Providers are read in this view model's parameter order (query, session store, record
    // service, operation, config), which differs from the other certificate factories, and each
    // call yields a new view model.
    return newInstance(queryServiceProvider.get(), sessionStoreProvider.get(), cwdrRecordServiceProvider.get(), operationServiceProvider.get(), configServiceProvider.get());
  }

  /**
   * Only stores the five providers without calling any of them, so no dependency is resolved until
   * get() runs.
   */
  public static OcrCertViewModel_Factory create(Provider<QueryService> queryServiceProvider,
      Provider<RealNameSessionStore> sessionStoreProvider,
      Provider<CwdrRecordService> cwdrRecordServiceProvider,
      Provider<OperationService> operationServiceProvider,
      Provider<ConfigService> configServiceProvider) {
    return new OcrCertViewModel_Factory(queryServiceProvider, sessionStoreProvider, cwdrRecordServiceProvider, operationServiceProvider, configServiceProvider);
  }

  /**
   * Takes dependencies that are already resolved and passes them straight to the constructor,
   * bypassing the providers.
   */
  public static OcrCertViewModel newInstance(QueryService queryService,
      RealNameSessionStore sessionStore, CwdrRecordService cwdrRecordService,
      OperationService operationService, ConfigService configService) {
    return new OcrCertViewModel(queryService, sessionStore, cwdrRecordService, operationService, configService);
  }
}
