/*
 * Registers OcrCertViewModel in Hilt's view model maps. BindsModule puts the view model binding
 * into a ViewModel map keyed lazily by class, and KeyModule puts true under the same key into a
 * Boolean map.
 */
package com.miterix.feature.ocrcert;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class OcrCertViewModel_HiltModules {
  private OcrCertViewModel_HiltModules() {
  }

  @dagger.Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    @Binds
    @IntoMap
    @LazyClassKey(OcrCertViewModel.class)
    public abstract ViewModel binds(OcrCertViewModel vm);
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoMap
    @LazyClassKey(OcrCertViewModel.class)
    public static boolean provide() {
      return true;
    }
  }
}
