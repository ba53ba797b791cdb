/*
 * Turns a PassportReaderRepositoryImpl into the PassportReaderRepository binding by calling
 * HardwareModule.INSTANCE.providePassportReaderRepository. create() wraps the implementation's
 * Provider, and get() resolves that provider and calls the module on every call. Nothing is cached
 * here, so any single shared reader instance has to come from the provider or the module.
 */
package com.miterix.ui_base.di;

import com.miterix.passport_reader.PassportReaderRepository;
import com.miterix.passport_reader.impl.PassportReaderRepositoryImpl;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

public final class HardwareModule_ProvidePassportReaderRepositoryFactory implements Factory<PassportReaderRepository> {
  private final Provider<PassportReaderRepositoryImpl> passportReaderRepositoryImplProvider;

  private HardwareModule_ProvidePassportReaderRepositoryFactory(
      Provider<PassportReaderRepositoryImpl> passportReaderRepositoryImplProvider) {
    this.passportReaderRepositoryImplProvider = passportReaderRepositoryImplProvider;
  }

  @Override
  public PassportReaderRepository get() {
    // The provider is resolved before the module call, so any failure while building the
    // implementation surfaces here rather than in the module.
    return providePassportReaderRepository(passportReaderRepositoryImplProvider.get());
  }

  public static HardwareModule_ProvidePassportReaderRepositoryFactory create(
      Provider<PassportReaderRepositoryImpl> passportReaderRepositoryImplProvider) {
    return new HardwareModule_ProvidePassportReaderRepositoryFactory(passportReaderRepositoryImplProvider);
  }

  public static PassportReaderRepository providePassportReaderRepository(
      PassportReaderRepositoryImpl passportReaderRepositoryImpl) {
    // A null return from the module becomes a NullPointerException instead of a null repository.
    return Preconditions.checkNotNullFromProvides(HardwareModule.INSTANCE.providePassportReaderRepository(passportReaderRepositoryImpl));
  }
}
