package com.miterix.selfopencard.features.detectidcard;

import com.miterix.selfopencard.base.HiltBaseFragment;

import dagger.hilt.internal.UnsafeCasts;

/**
 * Hilt base of DetectIDCardFragment; the shared work is in HiltBaseFragment.
 */
public abstract class Hilt_DetectIDCardFragment extends HiltBaseFragment {
  @Override
  protected void inject(Object generatedComponent) {
    ((DetectIDCardFragment_GeneratedInjector) generatedComponent).injectDetectIDCardFragment(UnsafeCasts.<DetectIDCardFragment>unsafeCast(this));
  }
}
