/*
 * Builds ConfigServiceImpl instances for Dagger from four providers: the audit real-name
 * repository selector, the Cwdr repository, the billing repository and a PushHandler. create wraps
 * the providers once in a factory. Each later get call pulls one value from every provider and
 * hands them to newInstance, which calls the service constructor directly.
 */
package com.miterix.service.impl;

import com.miterix.data.audit.realname.AuditRealNameRepositorySelector;
import com.miterix.domain.billing.repository.BillingRepository;
import com.miterix.domain.cwdr.CwdrRepository;
import com.miterix.domain.cwdr.PushHandler;

import dagger.internal.Factory;
import dagger.internal.Provider;

@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class ConfigServiceImpl_Factory implements Factory<ConfigServiceImpl> {
  // Each provider field is set once in the constructor, and the factory itself keeps no
  // ConfigServiceImpl.
  private final Provider<AuditRealNameRepositorySelector> auditRealNameSelectorProvider;

  private final Provider<CwdrRepository> cwdrRepositoryProvider;

  private final Provider<BillingRepository> billingRepositoryProvider;

  private final Provider<PushHandler> mqttPushHandlerImpProvider;

  // The constructor is private, so create is the only way to obtain this factory from outside.
  private ConfigServiceImpl_Factory(
      Provider<AuditRealNameRepositorySelector> auditRealNameSelectorProvider,
      Provider<CwdrRepository> cwdrRepositoryProvider,
      Provider<BillingRepository> billingRepositoryProvider,
      Provider<PushHandler> mqttPushHandlerImpProvider) {
    this.auditRealNameSelectorProvider = auditRealNameSelectorProvider;
    this.cwdrRepositoryProvider = cwdrRepositoryProvider;
    this.billingRepositoryProvider = billingRepositoryProvider;
    this.mqttPushHandlerImpProvider = mqttPushHandlerImpProvider;
  }

  @Override
  public ConfigServiceImpl get() {
    // Java evaluates these get calls left to right, and a new ConfigServiceImpl is built on every
    // call. Whether the four dependencies are shared between calls is decided by the providers,
    // not here.
    return newInstance(auditRealNameSelectorProvider.get(), cwdrRepositoryProvider.get(), billingRepositoryProvider.get(), mqttPushHandlerImpProvider.get());
  }

  public static ConfigServiceImpl_Factory create(
      Provider<AuditRealNameRepositorySelector> auditRealNameSelectorProvider,
      Provider<CwdrRepository> cwdrRepositoryProvider,
      Provider<BillingRepository> billingRepositoryProvider,
      Provider<PushHandler> mqttPushHandlerImpProvider) {
    return new ConfigServiceImpl_Factory(auditRealNameSelectorProvider, cwdrRepositoryProvider, billingRepositoryProvider, mqttPushHandlerImpProvider);
  }

  // Lets callers that already hold the four dependencies build the service without going through
  // any provider.
  public static ConfigServiceImpl newInstance(
      AuditRealNameRepositorySelector auditRealNameSelector, CwdrRepository cwdrRepository,
      BillingRepository billingRepository, PushHandler mqttPushHandlerImp) {
    return new ConfigServiceImpl(auditRealNameSelector, cwdrRepository, billingRepository, mqttPushHandlerImp);
  }
}
