/*
 * String key for the KeyModule entry, matching MainViewModel's fully qualified name.
 */
package com.miterix.mvi.main;

public final class MainViewModel_HiltModules_KeyModule_Provide_LazyMapKey {
  public static String lazyClassKeyName = "com.miterix.mvi.main.MainViewModel";

  static MainViewModel keepFieldType;
}
