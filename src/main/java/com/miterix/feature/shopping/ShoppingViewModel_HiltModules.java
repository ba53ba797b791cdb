/*
 * Registers ShoppingViewModel in Dagger map multibindings keyed by the view model's class name.
 * BindsModule puts the instance into a map of ViewModel, and KeyModule puts a true flag under the
 * same key in a Boolean map.
 */
package com.miterix.feature.shopping;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class ShoppingViewModel_HiltModules {
  private ShoppingViewModel_HiltModules() {
  }

  @dagger.Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    @Binds
    @IntoMap
    @LazyClassKey(ShoppingViewModel.class)
    public abstract ViewModel binds(ShoppingViewModel vm);
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoMap
    @LazyClassKey(ShoppingViewModel.class)
    public static boolean provide() {
      return true;
    }
  }
}
