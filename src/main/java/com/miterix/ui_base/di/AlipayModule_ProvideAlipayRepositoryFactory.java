/*
 * Supplies an AlipayRepository by pulling an AlipayRepositoryImpl from the injected Provider and
 * handing it to AlipayModule.INSTANCE.provideAlipayRepository. This class caches nothing, so every
 * get() repeats both steps, and any sharing of instances comes from the provider or the module.
 */
package com.miterix.ui_base.di;

import com.miterix.data.alipay.AlipayRepositoryImpl;
import com.miterix.domain.alipay.AlipayRepository;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

public final class AlipayModule_ProvideAlipayRepositoryFactory implements Factory<AlipayRepository> {
  /**
   * Only stored by the constructor; it is first asked for an instance when get() runs.
   */
  private final Provider<AlipayRepositoryImpl> alipayRepositoryImplProvider;

  private AlipayModule_ProvideAlipayRepositoryFactory(
      Provider<AlipayRepositoryImpl> alipayRepositoryImplProvider) {
    this.alipayRepositoryImplProvider = alipayRepositoryImplProvider;
  }

  @Override
  public AlipayRepository get() {
    return provideAlipayRepository(alipayRepositoryImplProvider.get());
  }

  public static AlipayModule_ProvideAlipayRepositoryFactory create(
      Provider<AlipayRepositoryImpl> alipayRepositoryImplProvider) {
    return new AlipayModule_ProvideAlipayRepositoryFactory(alipayRepositoryImplProvider);
  }

  public static AlipayRepository provideAlipayRepository(AlipayRepositoryImpl alipayRepositoryImpl) {
    // checkNotNullFromProvides throws a NullPointerException if the module method returns null.
    return Preconditions.checkNotNullFromProvides(AlipayModule.INSTANCE.provideAlipayRepository(alipayRepositoryImpl));
  }
}
