package com.miterix.selfopencard;

import com.miterix.feature.server.LocalFaceHttpServer;

public final class App_MembersInjector {
  private App_MembersInjector() {
  }

  /**
   * Assigns the field directly, so App.faceDetectServer must stay non-private.
   */
  public static void injectFaceDetectServer(App instance, LocalFaceHttpServer faceDetectServer) {
    instance.faceDetectServer = faceDetectServer;
  }
}
