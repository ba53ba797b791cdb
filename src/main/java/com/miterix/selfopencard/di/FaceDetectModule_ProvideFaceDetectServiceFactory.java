/*
 * Supplies a FaceDetectService by resolving a FaceDetectController from the stored provider and
 * passing it to the provideFaceDetectService method of the FaceDetectModule singleton. The static
 * create and provideFaceDetectService methods let callers build the factory, or call the module
 * directly without one.
 */
package com.miterix.selfopencard.di;

import com.miterix.feature.server.FaceDetectService;
import com.miterix.selfopencard.features.server.FaceDetectController;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

public final class FaceDetectModule_ProvideFaceDetectServiceFactory implements Factory<FaceDetectService> {
  private final Provider<FaceDetectController> controllerProvider;

  private FaceDetectModule_ProvideFaceDetectServiceFactory(
      Provider<FaceDetectController> controllerProvider) {
    this.controllerProvider = controllerProvider;
  }

  @Override
  public FaceDetectService get() {
    // The controller provider is resolved again on every get call.
    return provideFaceDetectService(controllerProvider.get());
  }

  public static FaceDetectModule_ProvideFaceDetectServiceFactory create(
      Provider<FaceDetectController> controllerProvider) {
    return new FaceDetectModule_ProvideFaceDetectServiceFactory(controllerProvider);
  }

  public static FaceDetectService provideFaceDetectService(FaceDetectController controller) {
    // If the module method returns null, checkNotNullFromProvides throws instead of handing null
    // to consumers.
    return Preconditions.checkNotNullFromProvides(FaceDetectModule.INSTANCE.provideFaceDetectService(controller));
  }
}
