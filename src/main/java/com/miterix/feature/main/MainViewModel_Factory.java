/*
 * Builds MainViewModel instances for Dagger from six service providers. create stores the
 * providers once. Each get call then takes one value from every provider and hands them to
 * newInstance, which calls the MainViewModel constructor. Callers that already hold the six
 * services can call newInstance directly and skip the providers.
 */
package com.miterix.feature.main;

import com.miterix.feature.realname.session.RealNameSessionStore;
import com.miterix.service.ConfigService;
import com.miterix.service.CwdrRecordService;
import com.miterix.service.DownloadService;
import com.miterix.service.OperationService;
import com.miterix.service.QueryService;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class MainViewModel_Factory implements Factory<MainViewModel> {
  /**
   * Providers are kept instead of resolved services, so each MainViewModel gets whatever the graph
   * supplies at the moment get runs.
   */
  private final Provider<QueryService> queryServiceProvider;

  private final Provider<DownloadService> downloadServiceProvider;

  private final Provider<ConfigService> configServiceProvider;

  private final Provider<RealNameSessionStore> sessionStoreProvider;

  private final Provider<CwdrRecordService> cwdrRecordServiceProvider;

  private final Provider<OperationService> operationServiceProvider;

  /**
   * The constructor is private, so instances come only through create.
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
    // Each call returns a new MainViewModel. The arguments are evaluated left to right, so if, for
    // example, configServiceProvider throws, the session-store, record and operation providers are
    // never asked and no view model is built.
    return newInstance(queryServiceProvider.get(), downloadServiceProvider.get(), configServiceProvider.get(), sessionStoreProvider.get(), cwdrRecordServiceProvider.get(), operationServiceProvider.get());
  }

  /**
   * Every parameter has a distinct type, so passing the providers in the wrong order fails to
   * compile instead of wiring the wrong service into a field.
   */
  public static MainViewModel_Factory create(Provider<QueryService> queryServiceProvider,
      Provider<DownloadService> downloadServiceProvider,
      Provider<ConfigService> configServiceProvider,
      Provider<RealNameSessionStore> sessionStoreProvider,
      Provider<CwdrRecordService> cwdrRecordServiceProvider,
      Provider<OperationService> operationServiceProvider) {
    return new MainViewModel_Factory(queryServiceProvider, downloadServiceProvider, configServiceProvider, sessionStoreProvider, cwdrRecordServiceProvider, operationServiceProvider);
  }

  public static MainViewModel newInstance(QueryService queryService,
      DownloadService downloadService, ConfigService configService,
      RealNameSessionStore sessionStore, CwdrRecordService cwdrRecordService,
      OperationService operationService) {
    // The argument order follows the MainViewModel constructor, queryService first and
    // operationService last. If that constructor changes, this call and get must change with it.
    return new MainViewModel(queryService, downloadService, configService, sessionStore, cwdrRecordService, operationService);
  }
}
