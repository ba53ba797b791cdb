package com.miterix.selfopencard.features.updatemember;

import com.miterix.selfopencard.base.HiltBaseFragment;

import dagger.hilt.internal.UnsafeCasts;

/**
 * Hilt base of UpdateMemberFragment; the shared work is in HiltBaseFragment.
 */
public abstract class Hilt_UpdateMemberFragment extends HiltBaseFragment {
  @Override
  protected void inject(Object generatedComponent) {
    ((UpdateMemberFragment_GeneratedInjector) generatedComponent).injectUpdateMemberFragment(UnsafeCasts.<UpdateMemberFragment>unsafeCast(this));
  }
}
