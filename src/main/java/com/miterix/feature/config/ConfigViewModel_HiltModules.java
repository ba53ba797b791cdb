/*
 * Registers ConfigViewModel in two Dagger maps keyed lazily by that class. BindsModule puts the
 * ConfigViewModel instance under its ViewModel supertype, and KeyModule puts a true flag under the
 * same key.
 */
package com.miterix.feature.config;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class ConfigViewModel_HiltModules {
  private ConfigViewModel_HiltModules() {
  }

  @dagger.Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    @Binds
    @IntoMap
    @LazyClassKey(ConfigViewModel.class)
    public abstract ViewModel binds(ConfigViewModel vm);
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    /**
     * The value is always true; only the presence of the key matters.
     */
    @Provides
    @IntoMap
    @LazyClassKey(ConfigViewModel.class)
    public static boolean provide() {
      return true;
    }
  }
}
