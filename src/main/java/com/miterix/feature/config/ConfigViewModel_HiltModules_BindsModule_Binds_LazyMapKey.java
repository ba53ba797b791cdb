/*
 * Names ConfigViewModel by its fully qualified class name as the lazy key for the BindsModule
 * entry, next to an unassigned field of that type.
 */
package com.miterix.feature.config;

public final class ConfigViewModel_HiltModules_BindsModule_Binds_LazyMapKey {
  static ConfigViewModel keepFieldType;

  public static String lazyClassKeyName = "com.miterix.feature.config.ConfigViewModel";
}
