/*
 * Supplies TransferConsumptionMemberViewModel instances to the dependency injection graph. create
 * records five providers, one per constructor argument. get() draws a value from each provider and
 * forwards them to newInstance, which calls the constructor. Unlike the shopping and store
 * factories, the argument order here is query, session store, record, operation, config, matching
 * this view model's own constructor.
 */
package com.miterix.feature.transfer.consumption.member;

import com.miterix.feature.realname.session.RealNameSessionStore;
import com.miterix.service.ConfigService;
import com.miterix.service.CwdrRecordService;
import com.miterix.service.OperationService;
import com.miterix.service.QueryService;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class TransferConsumptionMemberViewModel_Factory implements Factory<TransferConsumptionMemberViewModel> {
  private final Provider<QueryService> queryServiceProvider;

  private final Provider<RealNameSessionStore> sessionStoreProvider;

  private final Provider<CwdrRecordService> cwdrRecordServiceProvider;

  private final Provider<OperationService> operationServiceProvider;

  private final Provider<ConfigService> configServiceProvider;

  /**
   * Private, so instances are made only by create. The providers are kept exactly as passed,
   * without null checks.
   */
  private TransferConsumptionMemberViewModel_Factory(Provider<QueryService> queryServiceProvider,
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
  public TransferConsumptionMemberViewModel get() {
    // Left-to-right argument evaluation means the providers are called in the order query, session
    // store, record, operation, config. A new view model is built on every call.
    return newInstance(queryServiceProvider.get(), sessionStoreProvider.get(), cwdrRecordServiceProvider.get(), operationServiceProvider.get(), configServiceProvider.get());
  }

  public static TransferConsumptionMemberViewModel_Factory create(
      Provider<QueryService> queryServiceProvider,
      Provider<RealNameSessionStore> sessionStoreProvider,
      Provider<CwdrRecordService> cwdrRecordServiceProvider,
      Provider<OperationService> operationServiceProvider,
      Provider<ConfigService> configServiceProvider) {
    return new TransferConsumptionMemberViewModel_Factory(queryServiceProvider, sessionStoreProvider, cwdrRecordServiceProvider, operationServiceProvider, configServiceProvider);
  }

  public static TransferConsumptionMemberViewModel newInstance(QueryService queryService,
      RealNameSessionStore sessionStore, CwdrRecordService cwdrRecordService,
      OperationService operationService, ConfigService configService) {
    // The argument order must match the TransferConsumptionMemberViewModel constructor. Since each
    // of the five types is different, any reordering would stop compilation.
    return new TransferConsumptionMemberViewModel(queryService, sessionStore, cwdrRecordService, operationService, configService);
  }
}
