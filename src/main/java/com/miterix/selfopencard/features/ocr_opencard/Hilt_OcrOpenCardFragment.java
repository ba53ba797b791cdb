package com.miterix.selfopencard.features.ocr_opencard;

import com.miterix.selfopencard.base.HiltBaseFragment;

import dagger.hilt.internal.UnsafeCasts;

/**
 * Hilt base of OcrOpenCardFragment; the shared work is in HiltBaseFragment.
 */
public abstract class Hilt_OcrOpenCardFragment extends HiltBaseFragment {
  @Override
  protected void inject(Object generatedComponent) {
    ((OcrOpenCardFragment_GeneratedInjector) generatedComponent).injectOcrOpenCardFragment(UnsafeCasts.<OcrOpenCardFragment>unsafeCast(this));
  }
}
