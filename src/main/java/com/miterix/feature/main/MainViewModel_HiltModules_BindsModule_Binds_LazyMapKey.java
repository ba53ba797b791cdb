/*
 * Gives MainViewModel's class name as the string key for BindsModule's map entry.
 */
package com.miterix.feature.main;

public final class MainViewModel_HiltModules_BindsModule_Binds_LazyMapKey {
  public static String lazyClassKeyName = "com.miterix.feature.main.MainViewModel";

  static MainViewModel keepFieldType;
}
