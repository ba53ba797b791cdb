/*
 * Registers TransferConsumptionMemberViewModel in Dagger map multibindings whose key is the view
 * model's class name. BindsModule maps that key to the view model instance typed as ViewModel.
 * KeyModule maps the same key to true in a separate Boolean map, so both maps carry a matching
 * entry.
 */
package com.miterix.feature.transfer.consumption.member;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class TransferConsumptionMemberViewModel_HiltModules {
  private TransferConsumptionMemberViewModel_HiltModules() {
  }

  @dagger.Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    @Binds
    @IntoMap
    @LazyClassKey(TransferConsumptionMemberViewModel.class)
    public abstract ViewModel binds(TransferConsumptionMemberViewModel vm);
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoMap
    @LazyClassKey(TransferConsumptionMemberViewModel.class)
    public static boolean provide() {
      return true;
    }
  }
}
