/*
 * Registers ThirdAuditViewModel in two Dagger maps keyed lazily by that class. BindsModule maps
 * the ThirdAuditViewModel instance as a ViewModel, and KeyModule records a true flag under the
 * same key.
 */
package com.miterix.feature.huoyan;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class ThirdAuditViewModel_HiltModules {
  private ThirdAuditViewModel_HiltModules() {
  }

  @dagger.Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    @Binds
    @IntoMap
    @LazyClassKey(ThirdAuditViewModel.class)
    public abstract ViewModel binds(ThirdAuditViewModel vm);
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    /**
     * Always returns true, so the entry's meaning lies only in its key being present.
     */
    @Provides
    @IntoMap
    @LazyClassKey(ThirdAuditViewModel.class)
    public static boolean provide() {
      return true;
    }
  }
}
