/*
 * Fills the sdkUtils field of a SplashActivity. injectMembers takes an SDKUtils from the provider
 * given to create and passes it to the static injectSdkUtils. That method assigns the field
 * directly, so the field must not be private.
 */
package com.miterix.selfopencard.features.splash;

import com.miterix.vendor.SDKUtils;

import dagger.MembersInjector;
import dagger.internal.Provider;

public final class SplashActivity_MembersInjector implements MembersInjector<SplashActivity> {
  private final Provider<SDKUtils> sdkUtilsProvider;

  private SplashActivity_MembersInjector(Provider<SDKUtils> sdkUtilsProvider) {
    this.sdkUtilsProvider = sdkUtilsProvider;
  }

  @Override
  public void injectMembers(SplashActivity instance) {
    // The provider is resolved again on each injectMembers call.
    injectSdkUtils(instance, sdkUtilsProvider.get());
  }

  public static MembersInjector<SplashActivity> create(Provider<SDKUtils> sdkUtilsProvider) {
    return new SplashActivity_MembersInjector(sdkUtilsProvider);
  }

  public static void injectSdkUtils(SplashActivity instance, SDKUtils sdkUtils) {
    instance.sdkUtils = sdkUtils;
  }
}
