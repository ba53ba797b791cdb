package com.miterix.mvi.webview;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class WebViewViewModel_HiltModules {
  private WebViewViewModel_HiltModules() {
  }

  @dagger.Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    /**
     * Adds WebViewViewModel to the ViewModel map under its class key.
     */
    @Binds
    @IntoMap
    @LazyClassKey(WebViewViewModel.class)
    public abstract ViewModel binds(WebViewViewModel vm);
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    /**
     * Marks that the class key is present; the value is always true.
     */
    @Provides
    @IntoMap
    @LazyClassKey(WebViewViewModel.class)
    public static boolean provide() {
      return true;
    }
  }
}
