/*
 * Dagger factory that builds BillViewModel from five providers: query, operation, record and
 * config services plus the real-name session store. get() resolves every provider at call time and
 * hands the results to the constructor. create() only wraps the providers, and newInstance()
 * builds directly from supplied objects. The factory keeps no view model of its own, so each get()
 * yields a new one.
 */
package com.miterix.feature.bill;

import com.miterix.feature.realname.session.RealNameSessionStore;
import com.miterix.service.ConfigService;
import com.miterix.service.CwdrRecordService;
import com.miterix.service.OperationService;
import com.miterix.service.QueryService;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class BillViewModel_Factory implements Factory<BillViewModel> {
  /**
   * Providers are held unresolved so dependencies are looked up only when a view model is
   * requested.
   */
  private final Provider<QueryService> queryServiceProvider;

  private final Provider<OperationService> operationServiceProvider;

  private final Provider<CwdrRecordService> cwdrRecordServiceProvider;

  private final Provider<ConfigService> configServiceProvider;

  private final Provider<RealNameSessionStore> sessionStoreProvider;

  /**
   * Private, so callers must go through create().
   */
  private BillViewModel_Factory(Provider<QueryService> queryServiceProvider,
      Provider<OperationService> operationServiceProvider,
      Provider<CwdrRecordService> cwdrRecordServiceProvider,
      Provider<ConfigService> configServiceProvider,
      Provider<RealNameSessionStore> sessionStoreProvider) {
    this.queryServiceProvider = queryServiceProvider;
    this.operationServiceProvider = operationServiceProvider;
    this.cwdrRecordServiceProvider = cwdrRecordServiceProvider;
    this.configServiceProvider = configServiceProvider;
    this.sessionStoreProvider = sessionStoreProvider;
  }

  @Override
  public BillViewModel get() {
    // Argument order is query, operation, record, config, session store. Each type differs, so a
    // swap fails to compile.
    return newInstance(queryServiceProvider.get(), operationServiceProvider.get(), cwdrRecordServiceProvider.get(), configServiceProvider.get(), sessionStoreProvider.get());
  }

  public static BillViewModel_Factory create(Provider<QueryService> queryServiceProvider,
      Provider<OperationService> operationServiceProvider,
      Provider<CwdrRecordService> cwdrRecordServiceProvider,
      Provider<ConfigService> configServiceProvider,
      Provider<RealNameSessionStore> sessionStoreProvider) {
    return new BillViewModel_Factory(queryServiceProvider, operationServiceProvider, cwdrRecordServiceProvider, configServiceProvider, sessionStoreProvider);
  }

  /**
   * Builds without any provider, so callers holding ready dependencies can bypass Dagger.
   */
  public static BillViewModel newInstance(QueryService queryService,
      OperationService operationService, CwdrRecordService cwdrRecordService,
      ConfigService configService, RealNameSessionStore sessionStore) {
    return new BillViewModel(queryService, operationService, cwdrRecordService, configService, sessionStore);
  }
}
