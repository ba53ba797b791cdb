/*
 * Builds QueryServiceImpl instances for Dagger from eight providers. They cover the real-name
 * audit selector, the Cwdr, passport reader, Alipay and billing repositories, the real-name
 * session store, and both the no-cert session manager and the no-cert session store, which arrive
 * as separate dependencies. create packs the providers into a factory. Every get call resolves one
 * value from each provider and forwards them to newInstance, producing a new service each time.
 */
package com.miterix.service.impl;

import com.miterix.data.audit.realname.AuditRealNameRepositorySelector;
import com.miterix.data.audit.realname.nocert.NoCertSessionManager;
import com.miterix.domain.alipay.AlipayRepository;
import com.miterix.domain.audit.realname.nocert.NoCertSessionStore;
import com.miterix.domain.billing.repository.BillingRepository;
import com.miterix.domain.cwdr.CwdrRepository;
import com.miterix.feature.realname.session.RealNameSessionStore;
import com.miterix.passport_reader.PassportReaderRepository;

import dagger.internal.Factory;
import dagger.internal.Provider;

@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class QueryServiceImpl_Factory implements Factory<QueryServiceImpl> {
  // Providers are held instead of resolved values, so each dependency is fetched only when get
  // runs, and possibly anew on every call, depending on the provider.
  private final Provider<AuditRealNameRepositorySelector> auditRealNameSelectorProvider;

  private final Provider<CwdrRepository> cwdrRepositoryProvider;

  private final Provider<PassportReaderRepository> passportReaderRepositoryProvider;

  private final Provider<AlipayRepository> alipayRepositoryProvider;

  private final Provider<BillingRepository> billingRepositoryProvider;

  private final Provider<RealNameSessionStore> sessionStoreProvider;

  private final Provider<NoCertSessionManager> noCertSessionManagerProvider;

  private final Provider<NoCertSessionStore> noCertSessionStoreProvider;

  // The constructor is private, so create is the only entry point, and its parameter order mirrors
  // the QueryServiceImpl constructor.
  private QueryServiceImpl_Factory(
      Provider<AuditRealNameRepositorySelector> auditRealNameSelectorProvider,
      Provider<CwdrRepository> cwdrRepositoryProvider,
      Provider<PassportReaderRepository> passportReaderRepositoryProvider,
      Provider<AlipayRepository> alipayRepositoryProvider,
      Provider<BillingRepository> billingRepositoryProvider,
      Provider<RealNameSessionStore> sessionStoreProvider,
      Provider<NoCertSessionManager> noCertSessionManagerProvider,
      Provider<NoCertSessionStore> noCertSessionStoreProvider) {
    this.auditRealNameSelectorProvider = auditRealNameSelectorProvider;
    this.cwdrRepositoryProvider = cwdrRepositoryProvider;
    this.passportReaderRepositoryProvider = passportReaderRepositoryProvider;
    this.alipayRepositoryProvider = alipayRepositoryProvider;
    this.billingRepositoryProvider = billingRepositoryProvider;
    this.sessionStoreProvider = sessionStoreProvider;
    this.noCertSessionManagerProvider = noCertSessionManagerProvider;
    this.noCertSessionStoreProvider = noCertSessionStoreProvider;
  }

  @Override
  public QueryServiceImpl get() {
    // The eight get calls run left to right, from the audit selector to the no-cert session store.
    // If any provider throws, no QueryServiceImpl is built and the exception reaches the caller of
    // get.
    return newInstance(auditRealNameSelectorProvider.get(), cwdrRepositoryProvider.get(), passportReaderRepositoryProvider.get(), alipayRepositoryProvider.get(), billingRepositoryProvider.get(), sessionStoreProvider.get(), noCertSessionManagerProvider.get(), noCertSessionStoreProvider.get());
  }

  // A new factory is returned on every call, holding the given providers unchanged.
  public static QueryServiceImpl_Factory create(
      Provider<AuditRealNameRepositorySelector> auditRealNameSelectorProvider,
      Provider<CwdrRepository> cwdrRepositoryProvider,
      Provider<PassportReaderRepository> passportReaderRepositoryProvider,
      Provider<AlipayRepository> alipayRepositoryProvider,
      Provider<BillingRepository> billingRepositoryProvider,
      Provider<RealNameSessionStore> sessionStoreProvider,
      Provider<NoCertSessionManager> noCertSessionManagerProvider,
      Provider<NoCertSessionStore> noCertSessionStoreProvider) {
    return new QueryServiceImpl_Factory(auditRealNameSelectorProvider, cwdrRepositoryProvider, passportReaderRepositoryProvider, alipayRepositoryProvider, billingRepositoryProvider, sessionStoreProvider, noCertSessionManagerProvider, noCertSessionStoreProvider);
  }

  // Builds the service straight from already resolved dependencies, without providers, using the
  // same argument order as the constructor.
  public static QueryServiceImpl newInstance(
      AuditRealNameRepositorySelector auditRealNameSelector, CwdrRepository cwdrRepository,
      PassportReaderRepository passportReaderRepository, AlipayRepository alipayRepository,
      BillingRepository billingRepository, RealNameSessionStore sessionStore,
      NoCertSessionManager noCertSessionManager, NoCertSessionStore noCertSessionStore) {
    return new QueryServiceImpl(auditRealNameSelector, cwdrRepository, passportReaderRepository, alipayRepository, billingRepository, sessionStore, noCertSessionManager, noCertSessionStore);
  }
}
