/*
 * Declares one method that accepts a SplashActivity for member injection.
 */
package com.miterix.selfopencard.features.splash;

public interface SplashActivity_GeneratedInjector {
  void injectSplashActivity(SplashActivity splashActivity);
}
