/*
 * Registers UpdateMemberViewModel in two Dagger map multibindings under the same class key.
 * BindsModule maps the key to the injected view model, typed as ViewModel, and KeyModule maps the
 * same key to true, so each map gains one entry for this class.
 */
package com.miterix.feature.update.member;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class UpdateMemberViewModel_HiltModules {
  private UpdateMemberViewModel_HiltModules() {
  }

  @dagger.Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    @Binds
    @IntoMap
    @LazyClassKey(UpdateMemberViewModel.class)
    public abstract ViewModel binds(UpdateMemberViewModel viewModel);
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoMap
    @LazyClassKey(UpdateMemberViewModel.class)
    public static boolean provide() {
      return true;
    }
  }
}
