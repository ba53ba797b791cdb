package com.miterix.selfopencard.features.charge;

import com.miterix.selfopencard.base.HiltBaseFragment;

import dagger.hilt.internal.UnsafeCasts;

/**
 * Hilt base of ChargeSelectFragment; the shared work is in HiltBaseFragment.
 */
public abstract class Hilt_ChargeSelectFragment extends HiltBaseFragment {
  @Override
  protected void inject(Object generatedComponent) {
    ((ChargeSelectFragment_GeneratedInjector) generatedComponent).injectChargeSelectFragment(UnsafeCasts.<ChargeSelectFragment>unsafeCast(this));
  }
}
