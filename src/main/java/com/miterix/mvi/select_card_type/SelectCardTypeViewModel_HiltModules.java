/*
 * Registers SelectCardTypeViewModel in two Dagger map multibindings keyed by its class:
 * BindsModule maps the class to the view model as a ViewModel, and KeyModule maps the same class
 * to a flag.
 */
package com.miterix.mvi.select_card_type;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class SelectCardTypeViewModel_HiltModules {
  private SelectCardTypeViewModel_HiltModules() {
  }

  @dagger.Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    @Binds
    @IntoMap
    @LazyClassKey(SelectCardTypeViewModel.class)
    public abstract ViewModel binds(SelectCardTypeViewModel vm);
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    /**
     * The constant true serves only to mark the class key as present in the map.
     */
    @Provides
    @IntoMap
    @LazyClassKey(SelectCardTypeViewModel.class)
    public static boolean provide() {
      return true;
    }
  }
}
