package com.miterix.selfopencard.features.splash;

import com.miterix.selfopencard.base.HiltBaseActivity;

import dagger.hilt.internal.UnsafeCasts;

/**
 * Hilt base of SplashActivity; the shared work is in HiltBaseActivity.
 */
public abstract class Hilt_SplashActivity extends HiltBaseActivity {
  @Override
  protected void inject(Object generatedComponent) {
    ((SplashActivity_GeneratedInjector) generatedComponent).injectSplashActivity(UnsafeCasts.<SplashActivity>unsafeCast(this));
  }
}
