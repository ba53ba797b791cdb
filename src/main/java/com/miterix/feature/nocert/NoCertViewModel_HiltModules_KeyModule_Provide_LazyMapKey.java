/*
 * Holds the class-name string that keys NoCertViewModel's lazy map entry.
 */
package com.miterix.feature.nocert;

public final class NoCertViewModel_HiltModules_KeyModule_Provide_LazyMapKey {
  public static String lazyClassKeyName = "com.miterix.feature.nocert.NoCertViewModel";

  static NoCertViewModel keepFieldType;
}
