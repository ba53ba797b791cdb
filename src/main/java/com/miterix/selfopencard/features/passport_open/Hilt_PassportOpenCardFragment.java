package com.miterix.selfopencard.features.passport_open;

import com.miterix.selfopencard.base.HiltBaseFragment;

import dagger.hilt.internal.UnsafeCasts;

/**
 * Hilt base of PassportOpenCardFragment; the shared work is in HiltBaseFragment.
 */
public abstract class Hilt_PassportOpenCardFragment extends HiltBaseFragment {
  @Override
  protected void inject(Object generatedComponent) {
    ((PassportOpenCardFragment_GeneratedInjector) generatedComponent).injectPassportOpenCardFragment(UnsafeCasts.<PassportOpenCardFragment>unsafeCast(this));
  }
}
