/*
 * Builds OperationServiceImpl instances for Dagger from seven providers. They cover the real-name
 * audit selector, the Cwdr, passport reader and billing repositories, the real-name and no-cert
 * session objects, and a QueryService. create captures the providers in a new factory, and each
 * get call takes one value from every provider, in constructor order, and passes them to
 * newInstance. Nothing is cached, so repeated get calls yield separate service objects.
 */
package com.miterix.service.impl;

import com.miterix.data.audit.realname.AuditRealNameRepositorySelector;
import com.miterix.data.audit.realname.nocert.NoCertSessionManager;
import com.miterix.domain.billing.repository.BillingRepository;
import com.miterix.domain.cwdr.CwdrRepository;
import com.miterix.feature.realname.session.RealNameSessionStore;
import com.miterix.passport_reader.PassportReaderRepository;
import com.miterix.service.QueryService;

import dagger.internal.Factory;
import dagger.internal.Provider;

@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class OperationServiceImpl_Factory implements Factory<OperationServiceImpl> {
  // Providers rather than ready values are held, so no dependency is resolved until get is called.
  private final Provider<AuditRealNameRepositorySelector> auditRealNameSelectorProvider;

  private final Provider<CwdrRepository> cwdrRepositoryProvider;

  private final Provider<PassportReaderRepository> passportReaderRepositoryProvider;

  private final Provider<BillingRepository> billingRepositoryProvider;

  private final Provider<RealNameSessionStore> sessionStoreProvider;

  private final Provider<NoCertSessionManager> noCertSessionManagerProvider;

  private final Provider<QueryService> queryServiceProvider;

  // The constructor is private, so instances come only from create, with arguments in the same
  // order as the service constructor.
  private OperationServiceImpl_Factory(
      Provider<AuditRealNameRepositorySelector> auditRealNameSelectorProvider,
      Provider<CwdrRepository> cwdrRepositoryProvider,
      Provider<PassportReaderRepository> passportReaderRepositoryProvider,
      Provider<BillingRepository> billingRepositoryProvider,
      Provider<RealNameSessionStore> sessionStoreProvider,
      Provider<NoCertSessionManager> noCertSessionManagerProvider,
      Provider<QueryService> queryServiceProvider) {
    this.auditRealNameSelectorProvider = auditRealNameSelectorProvider;
    this.cwdrRepositoryProvider = cwdrRepositoryProvider;
    this.passportReaderRepositoryProvider = passportReaderRepositoryProvider;
    this.billingRepositoryProvider = billingRepositoryProvider;
    this.sessionStoreProvider = sessionStoreProvider;
    this.noCertSessionManagerProvider = noCertSessionManagerProvider;
    this.queryServiceProvider = queryServiceProvider;
  }

  @Override
  public OperationServiceImpl get() {
    // The seven get calls run left to right, so the audit selector is resolved first and the
    // QueryService last. Any provider that throws stops construction before the
    // OperationServiceImpl constructor runs.
    return newInstance(auditRealNameSelectorProvider.get(), cwdrRepositoryProvider.get(), passportReaderRepositoryProvider.get(), billingRepositoryProvider.get(), sessionStoreProvider.get(), noCertSessionManagerProvider.get(), queryServiceProvider.get());
  }

  // Each call makes a new factory, and the providers are stored exactly as passed in.
  public static OperationServiceImpl_Factory create(
      Provider<AuditRealNameRepositorySelector> auditRealNameSelectorProvider,
      Provider<CwdrRepository> cwdrRepositoryProvider,
      Provider<PassportReaderRepository> passportReaderRepositoryProvider,
      Provider<BillingRepository> billingRepositoryProvider,
      Provider<RealNameSessionStore> sessionStoreProvider,
      Provider<NoCertSessionManager> noCertSessionManagerProvider,
      Provider<QueryService> queryServiceProvider) {
    return new OperationServiceImpl_Factory(auditRealNameSelectorProvider, cwdrRepositoryProvider, passportReaderRepositoryProvider, billingRepositoryProvider, sessionStoreProvider, noCertSessionManagerProvider, queryServiceProvider);
  }

  // This is the direct construction path for callers that already hold all seven dependencies,
  // skipping the providers entirely.
  public static OperationServiceImpl newInstance(
      AuditRealNameRepositorySelector auditRealNameSelector, CwdrRepository cwdrRepository,
      PassportReaderRepository passportReaderRepository, BillingRepository billingRepository,
      RealNameSessionStore sessionStore, NoCertSessionManager noCertSessionManager,
      QueryService queryService) {
    return new OperationServiceImpl(auditRealNameSelector, cwdrRepository, passportReaderRepository, billingRepository, sessionStore, noCertSessionManager, queryService);
  }
}
