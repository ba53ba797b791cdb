/*
 * Registers MemberViewModel in two Dagger map multibindings keyed by its class: BindsModule maps
 * the class to the view model as a ViewModel, and KeyModule maps it to a flag.
 */
package com.miterix.mvi.member;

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

    @Binds
    @IntoMap
    @LazyClassKey(MemberViewModel.class)
    public abstract ViewModel binds(MemberViewModel vm);
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    /**
     * The constant true only marks the class key as present.
     */
    @Provides
    @IntoMap
    @LazyClassKey(MemberViewModel.class)
    public static boolean provide() {
      return true;
    }
  }
}
