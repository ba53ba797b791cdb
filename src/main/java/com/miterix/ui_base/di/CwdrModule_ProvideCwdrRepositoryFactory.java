/*
 * Produces a CwdrRepository by taking a CwdrRepositoryImpl from its Provider and passing it
 * through CwdrModule.INSTANCE.provideCwdrRepository. The factory stores only that provider and
 * keeps no instance between calls, so each get() asks the provider again.
 */
package com.miterix.ui_base.di;

import com.miterix.data.cwdr.CwdrRepositoryImpl;
import com.miterix.domain.cwdr.CwdrRepository;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

public final class CwdrModule_ProvideCwdrRepositoryFactory implements Factory<CwdrRepository> {
  private final Provider<CwdrRepositoryImpl> cwdrRepositoryImplProvider;

  private CwdrModule_ProvideCwdrRepositoryFactory(
      Provider<CwdrRepositoryImpl> cwdrRepositoryImplProvider) {
    this.cwdrRepositoryImplProvider = cwdrRepositoryImplProvider;
  }

  @Override
  public CwdrRepository get() {
    return provideCwdrRepository(cwdrRepositoryImplProvider.get());
  }

  public static CwdrModule_ProvideCwdrRepositoryFactory create(
      Provider<CwdrRepositoryImpl> cwdrRepositoryImplProvider) {
    return new CwdrModule_ProvideCwdrRepositoryFactory(cwdrRepositoryImplProvider);
  }

  /**
   * Static and stateless, so code that already holds an implementation can call it without
   * building a factory; a null module result is rejected by checkNotNullFromProvides.
   */
  public static CwdrRepository provideCwdrRepository(CwdrRepositoryImpl cwdrRepositoryImpl) {
    return Preconditions.checkNotNullFromProvides(CwdrModule.INSTANCE.provideCwdrRepository(cwdrRepositoryImpl));
  }
}
