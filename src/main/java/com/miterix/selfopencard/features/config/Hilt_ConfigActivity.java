package com.miterix.selfopencard.features.config;

import com.miterix.selfopencard.base.HiltBaseActivity;

import dagger.hilt.internal.UnsafeCasts;

/**
 * Hilt base of ConfigActivity; the shared work is in HiltBaseActivity.
 */
public abstract class Hilt_ConfigActivity extends HiltBaseActivity {
  @Override
  protected void inject(Object generatedComponent) {
    ((ConfigActivity_GeneratedInjector) generatedComponent).injectConfigActivity(UnsafeCasts.<ConfigActivity>unsafeCast(this));
  }
}
