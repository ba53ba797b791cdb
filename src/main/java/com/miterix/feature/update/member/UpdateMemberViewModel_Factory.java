/*
 * Builds UpdateMemberViewModel instances for Dagger from five providers. create wraps the
 * providers in a factory, get pulls one value from each provider and passes them to newInstance,
 * and newInstance calls the view-model constructor. The providers are the factory's only state, so
 * get can be called any number of times.
 */
package com.miterix.feature.update.member;

import com.miterix.feature.realname.session.RealNameSessionStore;
import com.miterix.service.ConfigService;
import com.miterix.service.CwdrRecordService;
import com.miterix.service.OperationService;
import com.miterix.service.QueryService;

import dagger.internal.Factory;
import dagger.internal.Provider;

/**
 * Each get call returns a new view model; whether the services inside it are shared across calls
 * depends on how each provider is scoped.
 */
public final class UpdateMemberViewModel_Factory implements Factory<UpdateMemberViewModel> {
  private final Provider<QueryService> queryServiceProvider;

  private final Provider<RealNameSessionStore> sessionStoreProvider;

  private final Provider<CwdrRecordService> cwdrRecordServiceProvider;

  private final Provider<OperationService> operationServiceProvider;

  private final Provider<ConfigService> configServiceProvider;

  /**
   * Private, so create is the only way to obtain a factory.
   */
  private UpdateMemberViewModel_Factory(Provider<QueryService> queryServiceProvider,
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
  public UpdateMemberViewModel get() {
    // Provider values are passed in the constructor's parameter order; since all five types
    // differ, a misordered argument fails to compile rather than miswiring.
    return newInstance(queryServiceProvider.get(), sessionStoreProvider.get(), cwdrRecordServiceProvider.get(), operationServiceProvider.get(), configServiceProvider.get());
  }

  public static UpdateMemberViewModel_Factory create(
      Provider<QueryService> queryServiceProvider,
      Provider<RealNameSessionStore> sessionStoreProvider,
      Provider<CwdrRecordService> cwdrRecordServiceProvider,
      Provider<OperationService> operationServiceProvider,
      Provider<ConfigService> configServiceProvider) {
    return new UpdateMemberViewModel_Factory(queryServiceProvider, sessionStoreProvider, cwdrRecordServiceProvider, operationServiceProvider, configServiceProvider);
  }

  public static UpdateMemberViewModel newInstance(QueryService queryService,
      RealNameSessionStore sessionStore, CwdrRecordService cwdrRecordService,
      OperationService operationService, ConfigService configService) {
    return new UpdateMemberViewModel(queryService, sessionStore, cwdrRecordService, operationService, configService);
  }
}
