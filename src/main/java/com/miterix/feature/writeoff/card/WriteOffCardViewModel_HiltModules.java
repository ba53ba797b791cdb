/*
 * Registers WriteOffCardViewModel in two Dagger map multibindings under the same class key.
 * BindsModule maps the key to the injected view model, typed as ViewModel, and KeyModule maps the
 * same key to true, so each map gains one entry for this class.
 */
package com.miterix.feature.writeoff.card;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class WriteOffCardViewModel_HiltModules {
  private WriteOffCardViewModel_HiltModules() {
  }

  @dagger.Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    @Binds
    @IntoMap
    @LazyClassKey(WriteOffCardViewModel.class)
    public abstract ViewModel binds(WriteOffCardViewModel viewModel);
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoMap
    @LazyClassKey(WriteOffCardViewModel.class)
    public static boolean provide() {
      return true;
    }
  }
}
