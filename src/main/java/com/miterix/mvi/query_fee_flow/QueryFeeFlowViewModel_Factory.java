/*
 * Builds QueryFeeFlowViewModel instances for Dagger from five providers, one for each constructor
 * dependency. Callers get the factory from create, and each get call resolves every provider once
 * and hands the results to newInstance, which runs the constructor. The same providers serve every
 * later get call, so whether two view models share a service instance depends only on the scoping
 * of the provider behind it.
 */
package com.miterix.mvi.query_fee_flow;

import com.miterix.feature.realname.session.RealNameSessionStore;
import com.miterix.service.ConfigService;
import com.miterix.service.CwdrRecordService;
import com.miterix.service.OperationService;
import com.miterix.service.QueryService;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class QueryFeeFlowViewModel_Factory implements Factory<QueryFeeFlowViewModel> {
  /**
   * Keeping providers instead of values defers every service lookup until get is called.
   */
  private final Provider<QueryService> queryServiceProvider;

  private final Provider<OperationService> operationServiceProvider;

  private final Provider<ConfigService> configServiceProvider;

  private final Provider<RealNameSessionStore> sessionStoreProvider;

  private final Provider<CwdrRecordService> cwdrRecordServiceProvider;

  private QueryFeeFlowViewModel_Factory(Provider<QueryService> queryServiceProvider,
      Provider<OperationService> operationServiceProvider,
      Provider<ConfigService> configServiceProvider,
      Provider<RealNameSessionStore> sessionStoreProvider,
      Provider<CwdrRecordService> cwdrRecordServiceProvider) {
    this.queryServiceProvider = queryServiceProvider;
    this.operationServiceProvider = operationServiceProvider;
    this.configServiceProvider = configServiceProvider;
    this.sessionStoreProvider = sessionStoreProvider;
    this.cwdrRecordServiceProvider = cwdrRecordServiceProvider;
  }

  /**
   * Providers are read in constructor parameter order; since the five parameter types are all
   * distinct, passing them in the wrong order would not compile instead of silently mixing
   * services.
   */
  @Override
  public QueryFeeFlowViewModel get() {
    return newInstance(queryServiceProvider.get(), operationServiceProvider.get(), configServiceProvider.get(), sessionStoreProvider.get(), cwdrRecordServiceProvider.get());
  }

  public static QueryFeeFlowViewModel_Factory create(
      Provider<QueryService> queryServiceProvider,
      Provider<OperationService> operationServiceProvider,
      Provider<ConfigService> configServiceProvider,
      Provider<RealNameSessionStore> sessionStoreProvider,
      Provider<CwdrRecordService> cwdrRecordServiceProvider) {
    return new QueryFeeFlowViewModel_Factory(queryServiceProvider, operationServiceProvider, configServiceProvider, sessionStoreProvider, cwdrRecordServiceProvider);
  }

  public static QueryFeeFlowViewModel newInstance(QueryService queryService,
      OperationService operationService, ConfigService configService,
      RealNameSessionStore sessionStore, CwdrRecordService cwdrRecordService) {
    return new QueryFeeFlowViewModel(queryService, operationService, configService, sessionStore, cwdrRecordService);
  }
}
