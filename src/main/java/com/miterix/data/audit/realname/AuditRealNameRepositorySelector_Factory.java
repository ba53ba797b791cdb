/*
 * Dagger factory for AuditRealNameRepositorySelector that holds four providers of the same
 * repository interface. On each get() it pulls one repository from every provider and passes them
 * to the selector's constructor. create() only stores the providers, and newInstance() skips them
 * and takes ready repositories.
 */
package com.miterix.data.audit.realname;

import com.miterix.domain.audit.realname.repository.AuditRealNameRepository;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class AuditRealNameRepositorySelector_Factory implements Factory<AuditRealNameRepositorySelector> {
  /**
   * All four providers share one type, so the compiler cannot catch a swap. The constructor, get()
   * and newInstance() must all keep the chenShuo, tianBo, huoYan, renZiXing order.
   */
  private final Provider<AuditRealNameRepository> chenShuoRepoProvider;

  private final Provider<AuditRealNameRepository> tianBoRepoProvider;

  private final Provider<AuditRealNameRepository> huoYanRepoProvider;

  private final Provider<AuditRealNameRepository> renZiXingRepoProvider;

  private AuditRealNameRepositorySelector_Factory(
      Provider<AuditRealNameRepository> chenShuoRepoProvider,
      Provider<AuditRealNameRepository> tianBoRepoProvider,
      Provider<AuditRealNameRepository> huoYanRepoProvider,
      Provider<AuditRealNameRepository> renZiXingRepoProvider) {
    this.chenShuoRepoProvider = chenShuoRepoProvider;
    this.tianBoRepoProvider = tianBoRepoProvider;
    this.huoYanRepoProvider = huoYanRepoProvider;
    this.renZiXingRepoProvider = renZiXingRepoProvider;
  }

  @Override
  public AuditRealNameRepositorySelector get() {
    // Providers are queried in field order and each result goes to the matching constructor slot.
    // Whether a provider returns a fresh or a shared repository depends on its binding.
    return newInstance(chenShuoRepoProvider.get(), tianBoRepoProvider.get(), huoYanRepoProvider.get(), renZiXingRepoProvider.get());
  }

  public static AuditRealNameRepositorySelector_Factory create(
      Provider<AuditRealNameRepository> chenShuoRepoProvider,
      Provider<AuditRealNameRepository> tianBoRepoProvider,
      Provider<AuditRealNameRepository> huoYanRepoProvider,
      Provider<AuditRealNameRepository> renZiXingRepoProvider) {
    return new AuditRealNameRepositorySelector_Factory(chenShuoRepoProvider, tianBoRepoProvider, huoYanRepoProvider, renZiXingRepoProvider);
  }

  public static AuditRealNameRepositorySelector newInstance(
      AuditRealNameRepository chenShuoRepo, AuditRealNameRepository tianBoRepo,
      AuditRealNameRepository huoYanRepo, AuditRealNameRepository renZiXingRepo) {
    return new AuditRealNameRepositorySelector(chenShuoRepo, tianBoRepo, huoYanRepo, renZiXingRepo);
  }
}
