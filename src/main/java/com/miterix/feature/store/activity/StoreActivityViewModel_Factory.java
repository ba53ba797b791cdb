/*
 * Supplies StoreActivityViewModel instances to the dependency injection graph. create keeps five
 * providers, one for each constructor argument. get() takes one value from each provider and
 * passes them to newInstance, which invokes the constructor. Callers that already hold the
 * services can use newInstance directly and skip the providers.
 */
package com.miterix.feature.store.activity;

import com.miterix.feature.realname.session.RealNameSessionStore;
import com.miterix.service.ConfigService;
import com.miterix.service.CwdrRecordService;
import com.miterix.service.OperationService;
import com.miterix.service.QueryService;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class StoreActivityViewModel_Factory implements Factory<StoreActivityViewModel> {
  private final Provider<QueryService> queryServiceProvider;

  private final Provider<OperationService> operationServiceProvider;

  private final Provider<RealNameSessionStore> sessionStoreProvider;

  private final Provider<CwdrRecordService> cwdrRecordServiceProvider;

  private final Provider<ConfigService> configServiceProvider;

  /**
   * Reachable only through create. The providers are stored unchanged, with no null checks at this
   * point.
   */
  private StoreActivityViewModel_Factory(Provider<QueryService> queryServiceProvider,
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
  public StoreActivityViewModel get() {
    // Arguments are evaluated left to right, so the providers are asked in the order query,
    // operation, session store, record, config. Every call returns a freshly constructed view
    // model.
    return newInstance(queryServiceProvider.get(), operationServiceProvider.get(), sessionStoreProvider.get(), cwdrRecordServiceProvider.get(), configServiceProvider.get());
  }

  public static StoreActivityViewModel_Factory create(Provider<QueryService> queryServiceProvider,
      Provider<OperationService> operationServiceProvider,
      Provider<RealNameSessionStore> sessionStoreProvider,
      Provider<CwdrRecordService> cwdrRecordServiceProvider,
      Provider<ConfigService> configServiceProvider) {
    return new StoreActivityViewModel_Factory(queryServiceProvider, operationServiceProvider, sessionStoreProvider, cwdrRecordServiceProvider, configServiceProvider);
  }

  public static StoreActivityViewModel newInstance(QueryService queryService,
      OperationService operationService, RealNameSessionStore sessionStore,
      CwdrRecordService cwdrRecordService, ConfigService configService) {
    // The order here has to follow the StoreActivityViewModel constructor. Because the five
    // parameter types are distinct, a wrong order is rejected at compile time.
    return new StoreActivityViewModel(queryService, operationService, sessionStore, cwdrRecordService, configService);
  }
}
