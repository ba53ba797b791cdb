/*
 * Holds the class-name string that keys OcrCertViewModel's lazy map entry.
 */
package com.miterix.feature.ocrcert;

public final class OcrCertViewModel_HiltModules_KeyModule_Provide_LazyMapKey {
  public static String lazyClassKeyName = "com.miterix.feature.ocrcert.OcrCertViewModel";

  static OcrCertViewModel keepFieldType;
}
