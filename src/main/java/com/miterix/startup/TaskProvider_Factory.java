/*
 * Dagger factory that builds a TaskProvider from a QueryService and a ConfigService. get() reads
 * both providers on every call and passes the results to newInstance, so each call constructs a
 * new TaskProvider. newInstance gives a direct construction path that needs no providers.
 */
package com.miterix.startup;

import com.miterix.service.ConfigService;
import com.miterix.service.QueryService;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class TaskProvider_Factory implements Factory<TaskProvider> {
  private final Provider<QueryService> queryServiceProvider;

  private final Provider<ConfigService> configServiceProvider;

  /**
   * The constructor is private, so instances come only from create().
   */
  private TaskProvider_Factory(Provider<QueryService> queryServiceProvider,
      Provider<ConfigService> configServiceProvider) {
    this.queryServiceProvider = queryServiceProvider;
    this.configServiceProvider = configServiceProvider;
  }

  @Override
  public TaskProvider get() {
    return newInstance(queryServiceProvider.get(), configServiceProvider.get());
  }

  public static TaskProvider_Factory create(Provider<QueryService> queryServiceProvider,
      Provider<ConfigService> configServiceProvider) {
    return new TaskProvider_Factory(queryServiceProvider, configServiceProvider);
  }

  public static TaskProvider newInstance(QueryService queryService, ConfigService configService) {
    return new TaskProvider(queryService, configService);
  }
}
