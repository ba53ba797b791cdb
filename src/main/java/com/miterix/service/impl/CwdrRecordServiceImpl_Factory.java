/*
 * Supplies CwdrRecordServiceImpl to Dagger from a single Cwdr repository provider. create stores
 * the provider, and each get asks it for a repository and constructs a fresh service through
 * newInstance.
 */
package com.miterix.service.impl;

import com.miterix.domain.cwdr.CwdrRepository;

import dagger.internal.Factory;
import dagger.internal.Provider;

@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class CwdrRecordServiceImpl_Factory implements Factory<CwdrRecordServiceImpl> {
  private final Provider<CwdrRepository> cwdrRepositoryProvider;

  private CwdrRecordServiceImpl_Factory(Provider<CwdrRepository> cwdrRepositoryProvider) {
    this.cwdrRepositoryProvider = cwdrRepositoryProvider;
  }

  @Override
  public CwdrRecordServiceImpl get() {
    // Nothing is cached here, so two get calls yield two distinct service objects, even if the
    // provider returns the same repository.
    return newInstance(cwdrRepositoryProvider.get());
  }

  public static CwdrRecordServiceImpl_Factory create(
      Provider<CwdrRepository> cwdrRepositoryProvider) {
    return new CwdrRecordServiceImpl_Factory(cwdrRepositoryProvider);
  }

  public static CwdrRecordServiceImpl newInstance(CwdrRepository cwdrRepository) {
    return new CwdrRecordServiceImpl(cwdrRepository);
  }
}
