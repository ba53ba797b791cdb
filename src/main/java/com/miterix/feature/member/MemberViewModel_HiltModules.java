/*
 * Adds MemberViewModel to two Dagger map multibindings under one lazy class key. BindsModule
 * places the view model, typed as ViewModel, in the view-model map, and KeyModule places true in a
 * boolean map under the matching key.
 */
package com.miterix.feature.member;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class MemberViewModel_HiltModules {
  private MemberViewModel_HiltModules() {
  }

  @dagger.Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    /**
     * The entry reuses the binding that constructs MemberViewModel and adds no factory.
     */
    @Binds
    @IntoMap
    @LazyClassKey(MemberViewModel.class)
    public abstract ViewModel binds(MemberViewModel vm);
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoMap
    @LazyClassKey(MemberViewModel.class)
    public static boolean provide() {
      return true;
    }
  }
}
