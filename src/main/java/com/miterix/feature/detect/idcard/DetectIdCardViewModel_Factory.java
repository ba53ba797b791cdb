/*
 * Builds DetectIdCardViewModel objects from four providers held by the factory. The create method
 * wraps the providers. Each get call pulls one value from every provider and passes them, in a
 * fixed order, to newInstance, which runs the DetectIdCardViewModel constructor. Any sharing of
 * service objects across calls is decided by the providers, not here.
 */
package com.miterix.feature.detect.idcard;

import com.miterix.feature.realname.session.RealNameSessionStore;
import com.miterix.service.ConfigService;
import com.miterix.service.CwdrRecordService;
import com.miterix.service.OperationService;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class DetectIdCardViewModel_Factory implements Factory<DetectIdCardViewModel> {
  private final Provider<ConfigService> configServiceProvider;

  private final Provider<OperationService> operationServiceProvider;

  private final Provider<CwdrRecordService> cwdrRecordServiceProvider;

  private final Provider<RealNameSessionStore> sessionStoreProvider;

  /**
   * Private, so instances come only from create. Providers are stored without null checks, so a
   * null provider fails with a NullPointerException only once get runs.
   */
  private DetectIdCardViewModel_Factory(Provider<ConfigService> configServiceProvider,
      Provider<OperationService> operationServiceProvider,
      Provider<CwdrRecordService> cwdrRecordServiceProvider,
      Provider<RealNameSessionStore> sessionStoreProvider) {
    this.configServiceProvider = configServiceProvider;
    this.operationServiceProvider = operationServiceProvider;
    this.cwdrRecordServiceProvider = cwdrRecordServiceProvider;
    this.sessionStoreProvider = sessionStoreProvider;
  }

  @Override
  public DetectIdCardViewModel get() {
    // Fetches a value from each provider on every call, so no view model is reused by this
    // factory. The order must stay config, operation, cwdr record, then session store to match
    // newInstance.
    return newInstance(configServiceProvider.get(), operationServiceProvider.get(), cwdrRecordServiceProvider.get(), sessionStoreProvider.get());
  }

  /**
   * Static entry point that wraps the four providers in a new factory without calling any of them.
   */
  public static DetectIdCardViewModel_Factory create(Provider<ConfigService> configServiceProvider,
      Provider<OperationService> operationServiceProvider,
      Provider<CwdrRecordService> cwdrRecordServiceProvider,
      Provider<RealNameSessionStore> sessionStoreProvider) {
    return new DetectIdCardViewModel_Factory(configServiceProvider, operationServiceProvider, cwdrRecordServiceProvider, sessionStoreProvider);
  }

  /**
   * Builds the view model from ready instances, with no providers needed. The get method routes
   * through here, so the constructor call appears once.
   */
  public static DetectIdCardViewModel newInstance(ConfigService configService,
      OperationService operationService, CwdrRecordService cwdrRecordService,
      RealNameSessionStore sessionStore) {
    return new DetectIdCardViewModel(configService, operationService, cwdrRecordService, sessionStore);
  }
}
