/*
 * Builds MemberViewModel instances for Dagger from five providers. create stores the providers
 * once. Each get call then resolves every provider and passes the results to newInstance, which
 * calls the MemberViewModel constructor. newInstance can also be called directly with services
 * already in hand.
 */
package com.miterix.feature.member;

import com.miterix.feature.realname.session.RealNameSessionStore;
import com.miterix.service.ConfigService;
import com.miterix.service.CwdrRecordService;
import com.miterix.service.OperationService;
import com.miterix.service.QueryService;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class MemberViewModel_Factory implements Factory<MemberViewModel> {
  /**
   * Providers are held instead of values, so each new view model receives whatever the graph
   * supplies when get runs.
   */
  private final Provider<QueryService> queryServiceProvider;

  private final Provider<OperationService> operationServiceProvider;

  private final Provider<ConfigService> configServiceProvider;

  private final Provider<RealNameSessionStore> sessionStoreProvider;

  private final Provider<CwdrRecordService> cwdrRecordServiceProvider;

  /**
   * The constructor is private, so instances are made only through create.
   */
  private MemberViewModel_Factory(Provider<QueryService> queryServiceProvider,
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

  @Override
  public MemberViewModel get() {
    // Each call returns a fresh MemberViewModel. The providers are asked left to right, so an
    // exception from operationServiceProvider stops the config, session and record providers from
    // being called.
    return newInstance(queryServiceProvider.get(), operationServiceProvider.get(), configServiceProvider.get(), sessionStoreProvider.get(), cwdrRecordServiceProvider.get());
  }

  /**
   * The parameter types are all distinct, so passing the providers in the wrong order is a compile
   * error, not a silent miswiring.
   */
  public static MemberViewModel_Factory create(Provider<QueryService> queryServiceProvider,
      Provider<OperationService> operationServiceProvider,
      Provider<ConfigService> configServiceProvider,
      Provider<RealNameSessionStore> sessionStoreProvider,
      Provider<CwdrRecordService> cwdrRecordServiceProvider) {
    return new MemberViewModel_Factory(queryServiceProvider, operationServiceProvider, configServiceProvider, sessionStoreProvider, cwdrRecordServiceProvider);
  }

  public static MemberViewModel newInstance(QueryService queryService,
      OperationService operationService, ConfigService configService,
      RealNameSessionStore sessionStore, CwdrRecordService cwdrRecordService) {
    // Arguments follow the MemberViewModel constructor: query, operation, config, session store,
    // then record service.
    return new MemberViewModel(queryService, operationService, configService, sessionStore, cwdrRecordService);
  }
}
