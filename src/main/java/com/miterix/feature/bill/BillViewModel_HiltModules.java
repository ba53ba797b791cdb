/*
 * Two Dagger modules register BillViewModel under one lazy class key. BindsModule maps the class
 * to the injected instance, typed as ViewModel, and KeyModule maps the same key to true.
 */
package com.miterix.feature.bill;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class BillViewModel_HiltModules {
  private BillViewModel_HiltModules() {
  }

  @dagger.Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    @Binds
    @IntoMap
    @LazyClassKey(BillViewModel.class)
    public abstract ViewModel binds(BillViewModel vm);
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoMap
    @LazyClassKey(BillViewModel.class)
    public static boolean provide() {
      return true;
    }
  }
}
