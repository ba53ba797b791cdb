/*
 * Builds MainViewModel instances for Dagger from six providers. create wraps them in a factory,
 * get pulls one value from each provider and hands them to newInstance, and newInstance calls the
 * constructor directly. The providers are the only state kept, so get may run any number of times,
 * and each run yields a new view model.
 */
package com.miterix.mvi.main;

import com.miterix.feature.realname.session.RealNameSessionStore;
import com.miterix.service.ConfigService;
import com.miterix.service.CwdrRecordService;
import com.miterix.service.DownloadService;
import com.miterix.service.OperationService;
import com.miterix.service.QueryService;

import dagger.internal.Factory;
import dagger.internal.Provider;

/**
 * Of the factories shown, only this one also takes a DownloadService; the other two view models
 * take just the remaining five services.
 */
public final class MainViewModel_Factory implements Factory<MainViewModel> {
  private final Provider<QueryService> queryServiceProvider;

  private final Provider<DownloadService> downloadServiceProvider;

  private final Provider<ConfigService> configServiceProvider;

  private final Provider<RealNameSessionStore> sessionStoreProvider;

  private final Provider<CwdrRecordService> cwdrRecordServiceProvider;

  private final Provider<OperationService> operationServiceProvider;

  /**
   * Private, so create is the only way to obtain a factory.
   */
  private MainViewModel_Factory(Provider<QueryService> queryServiceProvider,
      Provider<DownloadService> downloadServiceProvider,
      Provider<ConfigService> configServiceProvider,
      Provider<RealNameSessionStore> sessionStoreProvider,
      Provider<CwdrRecordService> cwdrRecordServiceProvider,
      Provider<OperationService> operationServiceProvider) {
    this.queryServiceProvider = queryServiceProvider;
    this.downloadServiceProvider = downloadServiceProvider;
    this.configServiceProvider = configServiceProvider;
    this.sessionStoreProvider = sessionStoreProvider;
    this.cwdrRecordServiceProvider = cwdrRecordServiceProvider;
    this.operationServiceProvider = operationServiceProvider;
  }

  @Override
  public MainViewModel get() {
    // Arguments follow the constructor order: query, download, config, session store, record,
    // operation. The six types are distinct, so a misordered call will not compile.
    return newInstance(queryServiceProvider.get(), downloadServiceProvider.get(), configServiceProvider.get(), sessionStoreProvider.get(), cwdrRecordServiceProvider.get(), operationServiceProvider.get());
  }

  public static MainViewModel_Factory create(Provider<QueryService> queryServiceProvider,
      Provider<DownloadService> downloadServiceProvider,
      Provider<ConfigService> configServiceProvider,
      Provider<RealNameSessionStore> sessionStoreProvider,
      Provider<CwdrRecordService> cwdrRecordServiceProvider,
      Provider<OperationService> operationServiceProvider) {
    return new MainViewModel_Factory(queryServiceProvider, downloadServiceProvider, configServiceProvider, sessionStoreProvider, cwdrRecordServiceProvider, operationServiceProvider);
  }

  /**
   * Skips the providers, so callers that already hold the six services can construct the view
   * model directly.
   */
  public static MainViewModel newInstance(QueryService queryService,
      DownloadService downloadService, ConfigService configService,
      RealNameSessionStore sessionStore, CwdrRecordService cwdrRecordService,
      OperationService operationService) {
    return new MainViewModel(queryService, downloadService, configService, sessionStore, cwdrRecordService, operationService);
  }
}
