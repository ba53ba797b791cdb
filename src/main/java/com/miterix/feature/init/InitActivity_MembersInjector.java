/*
 * Fills the sdkUtils field of InitActivity from a Dagger Provider. create wraps the provider, and
 * each injectMembers call asks the provider for an SDKUtils and stores it in the activity through
 * injectSdkUtils.
 */
package com.miterix.feature.init;

import com.miterix.vendor.SDKUtils;

import dagger.MembersInjector;
import dagger.internal.Provider;

public final class InitActivity_MembersInjector implements MembersInjector<InitActivity> {
  private final Provider<SDKUtils> sdkUtilsProvider;

  private InitActivity_MembersInjector(Provider<SDKUtils> sdkUtilsProvider) {
    this.sdkUtilsProvider = sdkUtilsProvider;
  }

  @Override
  public void injectMembers(InitActivity instance) {
    // The provider is asked on every injection, so whether activities share one SDKUtils depends
    // on how that provider is bound.
    injectSdkUtils(instance, sdkUtilsProvider.get());
  }

  public static MembersInjector<InitActivity> create(Provider<SDKUtils> sdkUtilsProvider) {
    return new InitActivity_MembersInjector(sdkUtilsProvider);
  }

  public static void injectSdkUtils(InitActivity instance, SDKUtils sdkUtils) {
    // The field is assigned directly, so InitActivity.sdkUtils must stay visible to this package.
    instance.sdkUtils = sdkUtils;
  }
}
