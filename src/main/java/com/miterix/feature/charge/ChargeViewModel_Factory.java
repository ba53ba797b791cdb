/*
 * Dagger factory that builds ChargeViewModel from five providers: query, operation, record,
 * real-name session store and config. get() resolves every provider at call time and passes the
 * results to the constructor. create() only wraps the providers, and newInstance() builds from
 * supplied objects. The factory keeps no view model of its own, so each get() yields a new one.
 */
package com.miterix.feature.charge;

import com.miterix.feature.realname.session.RealNameSessionStore;
import com.miterix.service.ConfigService;
import com.miterix.service.CwdrRecordService;
import com.miterix.service.OperationService;
import com.miterix.service.QueryService;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class ChargeViewModel_Factory implements Factory<ChargeViewModel> {
  /**
   * Providers stay unresolved until a view model is requested, so lookup cost is paid per get().
   */
  private final Provider<QueryService> queryServiceProvider;

  private final Provider<OperationService> operationServiceProvider;

  private final Provider<CwdrRecordService> cwdrRecordServiceProvider;

  private final Provider<RealNameSessionStore> sessionStoreProvider;

  private final Provider<ConfigService> configServiceProvider;

  /**
   * Private, so callers must go through create().
   */
  private ChargeViewModel_Factory(Provider<QueryService> queryServiceProvider,
      Provider<OperationService> operationServiceProvider,
      Provider<CwdrRecordService> cwdrRecordServiceProvider,
      Provider<RealNameSessionStore> sessionStoreProvider,
      Provider<ConfigService> configServiceProvider) {
    this.queryServiceProvider = queryServiceProvider;
    this.operationServiceProvider = operationServiceProvider;
    this.cwdrRecordServiceProvider = cwdrRecordServiceProvider;
    this.sessionStoreProvider = sessionStoreProvider;
    this.configServiceProvider = configServiceProvider;
  }

  @Override
  public ChargeViewModel get() {
    // Order here is query, operation, record, session store, config. The session store comes
    // before config, unlike in BillViewModel_Factory. Each type is distinct, so a mismatch fails
    // to compile.
    return newInstance(queryServiceProvider.get(), operationServiceProvider.get(), cwdrRecordServiceProvider.get(), sessionStoreProvider.get(), configServiceProvider.get());
  }

  public static ChargeViewModel_Factory create(Provider<QueryService> queryServiceProvider,
      Provider<OperationService> operationServiceProvider,
      Provider<CwdrRecordService> cwdrRecordServiceProvider,
      Provider<RealNameSessionStore> sessionStoreProvider,
      Provider<ConfigService> configServiceProvider) {
    return new ChargeViewModel_Factory(queryServiceProvider, operationServiceProvider, cwdrRecordServiceProvider, sessionStoreProvider, configServiceProvider);
  }

  /**
   * Builds without providers, so callers holding ready dependencies can bypass Dagger.
   */
  public static ChargeViewModel newInstance(QueryService queryService,
      OperationService operationService, CwdrRecordService cwdrRecordService,
      RealNameSessionStore sessionStore, ConfigService configService) {
    return new ChargeViewModel(queryService, operationService, cwdrRecordService, sessionStore, configService);
  }
}
