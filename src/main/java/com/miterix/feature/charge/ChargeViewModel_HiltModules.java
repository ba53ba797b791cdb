/*
 * Two Dagger modules register ChargeViewModel under one lazy class key. BindsModule maps the class
 * to the injected instance, typed as ViewModel, and KeyModule maps the same key to true.
 */
package com.miterix.feature.charge;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class ChargeViewModel_HiltModules {
  private ChargeViewModel_HiltModules() {
  }

  @dagger.Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    @Binds
    @IntoMap
    @LazyClassKey(ChargeViewModel.class)
    public abstract ViewModel binds(ChargeViewModel vm);
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoMap
    @LazyClassKey(ChargeViewModel.class)
    public static boolean provide() {
      return true;
    }
  }
}
