/*
 * Builds WriteOffCardViewModel instances for Dagger from five providers. create wraps them in a
 * factory, get pulls one value from each provider and passes them to newInstance, and newInstance
 * calls the view-model constructor. The providers are the factory's only state, so get can be
 * called repeatedly.
 */
package com.miterix.feature.writeoff.card;

import com.miterix.feature.realname.session.RealNameSessionStore;
import com.miterix.service.ConfigService;
import com.miterix.service.CwdrRecordService;
import com.miterix.service.OperationService;
import com.miterix.service.QueryService;

import dagger.internal.Factory;
import dagger.internal.Provider;

/**
 * Every get call produces a new view model; whether the injected services are shared across calls
 * is decided by each provider's scope.
 */
public final class WriteOffCardViewModel_Factory implements Factory<WriteOffCardViewModel> {
  private final Provider<OperationService> operationServiceProvider;

  private final Provider<QueryService> queryServiceProvider;

  private final Provider<RealNameSessionStore> sessionStoreProvider;

  private final Provider<CwdrRecordService> cwdrRecordServiceProvider;

  private final Provider<ConfigService> configServiceProvider;

  /**
   * Private, so instances come only from create.
   */
  private WriteOffCardViewModel_Factory(Provider<OperationService> operationServiceProvider,
      Provider<QueryService> queryServiceProvider,
      Provider<RealNameSessionStore> sessionStoreProvider,
      Provider<CwdrRecordService> cwdrRecordServiceProvider,
      Provider<ConfigService> configServiceProvider) {
    this.operationServiceProvider = operationServiceProvider;
    this.queryServiceProvider = queryServiceProvider;
    this.sessionStoreProvider = sessionStoreProvider;
    this.cwdrRecordServiceProvider = cwdrRecordServiceProvider;
    this.configServiceProvider = configServiceProvider;
  }

  @Override
  public WriteOffCardViewModel get() {
    // Unlike the update-member factory, the operation service comes first here, matching this
    // constructor; since all five types differ, a misordered argument fails to compile.
    return newInstance(operationServiceProvider.get(), queryServiceProvider.get(), sessionStoreProvider.get(), cwdrRecordServiceProvider.get(), configServiceProvider.get());
  }

  public static WriteOffCardViewModel_Factory create(
      Provider<OperationService> operationServiceProvider,
      Provider<QueryService> queryServiceProvider,
      Provider<RealNameSessionStore> sessionStoreProvider,
      Provider<CwdrRecordService> cwdrRecordServiceProvider,
      Provider<ConfigService> configServiceProvider) {
    return new WriteOffCardViewModel_Factory(operationServiceProvider, queryServiceProvider, sessionStoreProvider, cwdrRecordServiceProvider, configServiceProvider);
  }

  public static WriteOffCardViewModel newInstance(OperationService operationService,
      QueryService queryService, RealNameSessionStore sessionStore,
      CwdrRecordService cwdrRecordService, ConfigService configService) {
    return new WriteOffCardViewModel(operationService, queryService, sessionStore, cwdrRecordService, configService);
  }
}
