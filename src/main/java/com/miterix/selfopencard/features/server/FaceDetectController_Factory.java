/*
 * Builds FaceDetectController objects by taking a RealNameSessionStore from the stored provider
 * and passing it to the constructor. The static newInstance method runs the same constructor call
 * without a factory.
 */
package com.miterix.selfopencard.features.server;

import com.miterix.feature.realname.session.RealNameSessionStore;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class FaceDetectController_Factory implements Factory<FaceDetectController> {
  private final Provider<RealNameSessionStore> realNameSessionStoreProvider;

  private FaceDetectController_Factory(
      Provider<RealNameSessionStore> realNameSessionStoreProvider) {
    this.realNameSessionStoreProvider = realNameSessionStoreProvider;
  }

  @Override
  public FaceDetectController get() {
    // Each call resolves the store provider again and returns a new controller. Whether
    // controllers share one store therefore depends on how that provider is scoped.
    return newInstance(realNameSessionStoreProvider.get());
  }

  public static FaceDetectController_Factory create(
      Provider<RealNameSessionStore> realNameSessionStoreProvider) {
    return new FaceDetectController_Factory(realNameSessionStoreProvider);
  }

  public static FaceDetectController newInstance(RealNameSessionStore realNameSessionStore) {
    return new FaceDetectController(realNameSessionStore);
  }
}
