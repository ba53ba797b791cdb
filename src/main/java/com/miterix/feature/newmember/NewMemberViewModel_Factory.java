/*
 * Builds NewMemberViewModel instances for Dagger from five providers. create stores the providers
 * once. Each get call resolves every provider and passes the results to newInstance, which invokes
 * the NewMemberViewModel constructor. Direct callers can use newInstance with services already in
 * hand.
 */
package com.miterix.feature.newmember;

import com.miterix.feature.realname.session.RealNameSessionStore;
import com.miterix.service.ConfigService;
import com.miterix.service.CwdrRecordService;
import com.miterix.service.OperationService;
import com.miterix.service.QueryService;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class NewMemberViewModel_Factory implements Factory<NewMemberViewModel> {
  /**
   * Providers are stored instead of services, so every view model receives what the graph supplies
   * when get is called.
   */
  private final Provider<QueryService> queryServiceProvider;

  private final Provider<OperationService> operationServiceProvider;

  private final Provider<RealNameSessionStore> sessionStoreProvider;

  private final Provider<ConfigService> configServiceProvider;

  private final Provider<CwdrRecordService> cwdrRecordServiceProvider;

  /**
   * The constructor is private, so create is the only way to obtain a factory.
   */
  private NewMemberViewModel_Factory(Provider<QueryService> queryServiceProvider,
      Provider<OperationService> operationServiceProvider,
      Provider<RealNameSessionStore> sessionStoreProvider,
      Provider<ConfigService> configServiceProvider,
      Provider<CwdrRecordService> cwdrRecordServiceProvider) {
    this.queryServiceProvider = queryServiceProvider;
    this.operationServiceProvider = operationServiceProvider;
    this.sessionStoreProvider = sessionStoreProvider;
    this.configServiceProvider = configServiceProvider;
    this.cwdrRecordServiceProvider = cwdrRecordServiceProvider;
  }

  @Override
  public NewMemberViewModel get() {
    // Each call yields a new NewMemberViewModel. The providers are resolved left to right, so a
    // failure in sessionStoreProvider leaves the config and record providers uncalled.
    return newInstance(queryServiceProvider.get(), operationServiceProvider.get(), sessionStoreProvider.get(), configServiceProvider.get(), cwdrRecordServiceProvider.get());
  }

  /**
   * In this factory the session store comes before the config service, unlike
   * MemberViewModel_Factory. The types are distinct, so a mixed-up order will not compile.
   */
  public static NewMemberViewModel_Factory create(Provider<QueryService> queryServiceProvider,
      Provider<OperationService> operationServiceProvider,
      Provider<RealNameSessionStore> sessionStoreProvider,
      Provider<ConfigService> configServiceProvider,
      Provider<CwdrRecordService> cwdrRecordServiceProvider) {
    return new NewMemberViewModel_Factory(queryServiceProvider, operationServiceProvider, sessionStoreProvider, configServiceProvider, cwdrRecordServiceProvider);
  }

  public static NewMemberViewModel newInstance(QueryService queryService,
      OperationService operationService, RealNameSessionStore sessionStore,
      ConfigService configService, CwdrRecordService cwdrRecordService) {
    // The argument order matches the NewMemberViewModel constructor: query, operation, session
    // store, config, then record service.
    return new NewMemberViewModel(queryService, operationService, sessionStore, configService, cwdrRecordService);
  }
}
