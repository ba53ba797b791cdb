/*
 * Builds LocalFaceHttpServer objects for dependency injection. The factory holds one
 * FaceDetectService provider, and each get() asks that provider for a service and passes it to the
 * server constructor through newInstance.
 */
package com.miterix.feature.server;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class LocalFaceHttpServer_Factory implements Factory<LocalFaceHttpServer> {
  private final Provider<FaceDetectService> controllerProvider;

  private LocalFaceHttpServer_Factory(Provider<FaceDetectService> controllerProvider) {
    this.controllerProvider = controllerProvider;
  }

  @Override
  public LocalFaceHttpServer get() {
    // A new server object is constructed on every call.
    return newInstance(controllerProvider.get());
  }

  public static LocalFaceHttpServer_Factory create(
      Provider<FaceDetectService> controllerProvider) {
    return new LocalFaceHttpServer_Factory(controllerProvider);
  }

  public static LocalFaceHttpServer newInstance(FaceDetectService controller) {
    return new LocalFaceHttpServer(controller);
  }
}
