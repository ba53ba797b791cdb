package com.miterix.mvi.webview;

public final class WebViewViewModel_HiltModules_BindsModule_Binds_LazyMapKey {
  /**
   * Must equal WebViewViewModel's fully qualified name, or lookups by class miss.
   */
  public static String lazyClassKeyName = "com.miterix.mvi.webview.WebViewViewModel";

  static WebViewViewModel keepFieldType;
}
