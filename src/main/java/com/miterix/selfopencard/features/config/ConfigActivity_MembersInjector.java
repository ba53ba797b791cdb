/*
 * Fills the sdkUtils field of a ConfigActivity. injectMembers takes an SDKUtils from the provider
 * given to create and passes it to the static injectSdkUtils. That method assigns the field
 * directly, so the field must not be private.
 */
package com.miterix.selfopencard.features.config;

import com.miterix.vendor.SDKUtils;

import dagger.MembersInjector;
import dagger.internal.Provider;

public final class ConfigActivity_MembersInjector implements MembersInjector<ConfigActivity> {
  private final Provider<SDKUtils> sdkUtilsProvider;

  private ConfigActivity_MembersInjector(Provider<SDKUtils> sdkUtilsProvider) {
    this.sdkUtilsProvider = sdkUtilsProvider;
  }

  @Override
  public void injectMembers(ConfigActivity instance) {
    // The provider is resolved again on each injectMembers call.
    injectSdkUtils(instance, sdkUtilsProvider.get());
  }

  public static MembersInjector<ConfigActivity> create(Provider<SDKUtils> sdkUtilsProvider) {
    return new ConfigActivity_MembersInjector(sdkUtilsProvider);
  }

  public static void injectSdkUtils(ConfigActivity instance, SDKUtils sdkUtils) {
    instance.sdkUtils = sdkUtils;
  }
}
