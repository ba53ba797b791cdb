/*
 * Fills the taskProvider and sdkUtils fields of a MainActivity from the two providers passed to
 * create. injectMembers resolves each provider and assigns the result through a static setter. The
 * setters write the fields directly and can also be called on their own.
 */
package com.miterix.selfopencard.features.main;

import com.miterix.startup.TaskProvider;
import com.miterix.vendor.SDKUtils;

import dagger.MembersInjector;
import dagger.internal.Provider;

public final class MainActivity_MembersInjector implements MembersInjector<MainActivity> {
  private final Provider<TaskProvider> taskProvider;

  private final Provider<SDKUtils> sdkUtilsProvider;

  private MainActivity_MembersInjector(Provider<TaskProvider> taskProvider,
      Provider<SDKUtils> sdkUtilsProvider) {
    this.taskProvider = taskProvider;
    this.sdkUtilsProvider = sdkUtilsProvider;
  }

  @Override
  public void injectMembers(MainActivity instance) {
    // TaskProvider is assigned before SDKUtils, and both providers are resolved again on every
    // injectMembers call.
    injectTaskProvider(instance, taskProvider.get());
    injectSdkUtils(instance, sdkUtilsProvider.get());
  }

  public static MembersInjector<MainActivity> create(Provider<TaskProvider> taskProvider,
      Provider<SDKUtils> sdkUtilsProvider) {
    return new MainActivity_MembersInjector(taskProvider, sdkUtilsProvider);
  }

  public static void injectTaskProvider(MainActivity instance, TaskProvider taskProvider) {
    instance.taskProvider = taskProvider;
  }

  public static void injectSdkUtils(MainActivity instance, SDKUtils sdkUtils) {
    instance.sdkUtils = sdkUtils;
  }
}
