/*
 * Registers QueryFeeFlowViewModel in two Dagger map multibindings keyed by its class: BindsModule
 * maps the class to the view model as a ViewModel, and KeyModule maps the same class to a flag.
 */
package com.miterix.mvi.query_fee_flow;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class QueryFeeFlowViewModel_HiltModules {
  private QueryFeeFlowViewModel_HiltModules() {
  }

  @dagger.Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    @Binds
    @IntoMap
    @LazyClassKey(QueryFeeFlowViewModel.class)
    public abstract ViewModel binds(QueryFeeFlowViewModel vm);
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    /**
     * The constant true serves only to mark the class key as present.
     */
    @Provides
    @IntoMap
    @LazyClassKey(QueryFeeFlowViewModel.class)
    public static boolean provide() {
      return true;
    }
  }
}
