/*
 * Registers DetectIdCardViewModel in two Dagger maps keyed lazily by that class. BindsModule maps
 * the DetectIdCardViewModel instance as a ViewModel, and KeyModule stores a true flag under the
 * same key.
 */
package com.miterix.feature.detect.idcard;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class DetectIdCardViewModel_HiltModules {
  private DetectIdCardViewModel_HiltModules() {
  }

  @dagger.Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    @Binds
    @IntoMap
    @LazyClassKey(DetectIdCardViewModel.class)
    public abstract ViewModel binds(DetectIdCardViewModel vm);
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    /**
     * The value is always true, so only the key being present carries meaning.
     */
    @Provides
    @IntoMap
    @LazyClassKey(DetectIdCardViewModel.class)
    public static boolean provide() {
      return true;
    }
  }
}
