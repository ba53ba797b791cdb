package com.miterix.selfopencard.features.main;

import com.miterix.selfopencard.base.HiltBaseActivity;

import dagger.hilt.internal.UnsafeCasts;

/**
 * Hilt base of MainActivity; the shared work is in HiltBaseActivity.
 */
public abstract class Hilt_MainActivity extends HiltBaseActivity {
  @Override
  protected void inject(Object generatedComponent) {
    ((MainActivity_GeneratedInjector) generatedComponent).injectMainActivity(UnsafeCasts.<MainActivity>unsafeCast(this));
  }
}
