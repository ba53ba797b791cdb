/*
 * Map key as a string; it must track MainViewModel's fully qualified name.
 */
package com.miterix.mvi.main;

public final class MainViewModel_HiltModules_BindsModule_Binds_LazyMapKey {
  public static String lazyClassKeyName = "com.miterix.mvi.main.MainViewModel";

  static MainViewModel keepFieldType;
}
