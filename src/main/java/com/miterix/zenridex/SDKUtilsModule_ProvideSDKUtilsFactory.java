/*
 * Dagger factory that adapts an SDKUtilsImpl into the SDKUtils type. get() takes an SDKUtilsImpl
 * from its provider and passes it to SDKUtilsModule.INSTANCE.provideSDKUtils. A null result from
 * the module is rejected by Preconditions.checkNotNullFromProvides, which throws instead of
 * returning it.
 */
package com.miterix.zenridex;

import com.miterix.vendor.SDKUtils;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

public final class SDKUtilsModule_ProvideSDKUtilsFactory implements Factory<SDKUtils> {
  private final Provider<SDKUtilsImpl> sdkUtilsImplProvider;

  private SDKUtilsModule_ProvideSDKUtilsFactory(Provider<SDKUtilsImpl> sdkUtilsImplProvider) {
    this.sdkUtilsImplProvider = sdkUtilsImplProvider;
  }

  @Override
  public SDKUtils get() {
    return provideSDKUtils(sdkUtilsImplProvider.get());
  }

  public static SDKUtilsModule_ProvideSDKUtilsFactory create(
      Provider<SDKUtilsImpl> sdkUtilsImplProvider) {
    return new SDKUtilsModule_ProvideSDKUtilsFactory(sdkUtilsImplProvider);
  }

  /**
   * Static path that lets callers holding an SDKUtilsImpl get the same null-checked result without
   * a factory instance.
   */
  public static SDKUtils provideSDKUtils(SDKUtilsImpl sdkUtilsImpl) {
    return Preconditions.checkNotNullFromProvides(SDKUtilsModule.INSTANCE.provideSDKUtils(sdkUtilsImpl));
  }
}
