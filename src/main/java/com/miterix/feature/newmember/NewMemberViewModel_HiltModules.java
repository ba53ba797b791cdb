/*
 * Adds NewMemberViewModel to two Dagger map multibindings that share one lazy class key.
 * BindsModule contributes the view model, typed as ViewModel, and KeyModule contributes the
 * constant true to a boolean map under the same key.
 */
package com.miterix.feature.newmember;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class NewMemberViewModel_HiltModules {
  private NewMemberViewModel_HiltModules() {
  }

  @dagger.Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    /**
     * This entry reuses the binding that builds NewMemberViewModel and declares no factory of its
     * own.
     */
    @Binds
    @IntoMap
    @LazyClassKey(NewMemberViewModel.class)
    public abstract ViewModel binds(NewMemberViewModel vm);
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoMap
    @LazyClassKey(NewMemberViewModel.class)
    public static boolean provide() {
      return true;
    }
  }
}
