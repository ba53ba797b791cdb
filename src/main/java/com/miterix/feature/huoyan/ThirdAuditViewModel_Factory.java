/*
 * Builds ThirdAuditViewModel objects from six providers held by the factory. The create method
 * wraps the providers. Each get call pulls one value from every provider and passes them to
 * newInstance, which runs the ThirdAuditViewModel constructor. The order here differs from the
 * other view model factories: session store comes first, then cwdr record, operation, config, the
 * repository selector and the query service. Reordering any list without the others would mismatch
 * types at compile time.
 */
package com.miterix.feature.huoyan;

import com.miterix.data.audit.realname.AuditRealNameRepositorySelector;
import com.miterix.feature.realname.session.RealNameSessionStore;
import com.miterix.service.ConfigService;
import com.miterix.service.CwdrRecordService;
import com.miterix.service.OperationService;
import com.miterix.service.QueryService;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class ThirdAuditViewModel_Factory implements Factory<ThirdAuditViewModel> {
  private final Provider<RealNameSessionStore> sessionStoreProvider;

  private final Provider<CwdrRecordService> cwdrRecordServiceProvider;

  private final Provider<OperationService> operationServiceProvider;

  private final Provider<ConfigService> configServiceProvider;

  private final Provider<AuditRealNameRepositorySelector> repoProvider;

  private final Provider<QueryService> queryServiceProvider;

  /**
   * Private, so instances come only through create. The six providers are stored without null
   * checks, so a null provider fails with a NullPointerException only at get time.
   */
  private ThirdAuditViewModel_Factory(Provider<RealNameSessionStore> sessionStoreProvider,
      Provider<CwdrRecordService> cwdrRecordServiceProvider,
      Provider<OperationService> operationServiceProvider,
      Provider<ConfigService> configServiceProvider,
      Provider<AuditRealNameRepositorySelector> repoProvider,
      Provider<QueryService> queryServiceProvider) {
    this.sessionStoreProvider = sessionStoreProvider;
    this.cwdrRecordServiceProvider = cwdrRecordServiceProvider;
    this.operationServiceProvider = operationServiceProvider;
    this.configServiceProvider = configServiceProvider;
    this.repoProvider = repoProvider;
    this.queryServiceProvider = queryServiceProvider;
  }

  @Override
  public ThirdAuditViewModel get() {
    // Calls every provider on each get, so this factory caches no view model. The arguments follow
    // newInstance's order: session store, cwdr record, operation, config, repo, query.
    return newInstance(sessionStoreProvider.get(), cwdrRecordServiceProvider.get(), operationServiceProvider.get(), configServiceProvider.get(), repoProvider.get(), queryServiceProvider.get());
  }

  /**
   * Static entry point that wraps the six providers in a new factory. None of them is called until
   * get runs.
   */
  public static ThirdAuditViewModel_Factory create(
      Provider<RealNameSessionStore> sessionStoreProvider,
      Provider<CwdrRecordService> cwdrRecordServiceProvider,
      Provider<OperationService> operationServiceProvider,
      Provider<ConfigService> configServiceProvider,
      Provider<AuditRealNameRepositorySelector> repoProvider,
      Provider<QueryService> queryServiceProvider) {
    return new ThirdAuditViewModel_Factory(sessionStoreProvider, cwdrRecordServiceProvider, operationServiceProvider, configServiceProvider, repoProvider, queryServiceProvider);
  }

  /**
   * Builds the view model from six ready instances with no providers. The get method funnels
   * through here, so the constructor call sits in one place.
   */
  public static ThirdAuditViewModel newInstance(RealNameSessionStore sessionStore,
      CwdrRecordService cwdrRecordService, OperationService operationService,
      ConfigService configService, AuditRealNameRepositorySelector repo,
      QueryService queryService) {
    return new ThirdAuditViewModel(sessionStore, cwdrRecordService, operationService, configService, repo, queryService);
  }
}
