package com.miterix.feature.init;

import com.miterix.selfopencard.base.HiltBaseActivity;

import dagger.hilt.internal.UnsafeCasts;

/**
 * Hilt base of InitActivity; the shared work is in HiltBaseActivity.
 */
public abstract class Hilt_InitActivity extends HiltBaseActivity {
  @Override
  protected void inject(Object generatedComponent) {
    ((InitActivity_GeneratedInjector) generatedComponent).injectInitActivity(UnsafeCasts.<InitActivity>unsafeCast(this));
  }
}
