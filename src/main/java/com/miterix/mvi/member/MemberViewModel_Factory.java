/*
 * Builds MemberViewModel instances for Dagger from five providers, one per constructor dependency.
 * A caller gets the factory through create, and each get call pulls one value from every provider
 * and passes them to newInstance, which calls the constructor. The providers are fixed at
 * construction and shared by all later get calls, so whether services are reused across view
 * models depends only on how those providers are scoped.
 */
package com.miterix.mvi.member;

import com.miterix.feature.realname.session.RealNameSessionStore;
import com.miterix.service.ConfigService;
import com.miterix.service.CwdrRecordService;
import com.miterix.service.OperationService;
import com.miterix.service.QueryService;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class MemberViewModel_Factory implements Factory<MemberViewModel> {
  /**
   * Providers are stored rather than resolved here, so no service is fetched until get runs.
   */
  private final Provider<QueryService> queryServiceProvider;

  private final Provider<OperationService> operationServiceProvider;

  private final Provider<ConfigService> configServiceProvider;

  private final Provider<RealNameSessionStore> sessionStoreProvider;

  private final Provider<CwdrRecordService> cwdrRecordServiceProvider;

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

  /**
   * Each provider is read in constructor parameter order; because all five parameter types differ,
   * a swapped argument would fail to compile rather than miswire a service.
   */
  @Override
  public MemberViewModel get() {
    return newInstance(queryServiceProvider.get(), operationServiceProvider.get(), configServiceProvider.get(), sessionStoreProvider.get(), cwdrRecordServiceProvider.get());
  }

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
    return new MemberViewModel(queryService, operationService, configService, sessionStore, cwdrRecordService);
  }
}
