/*
 * Holds the class-name string that keys QrCertViewModel's lazy map entry.
 */
package com.miterix.feature.qrcert;

public final class QrCertViewModel_HiltModules_BindsModule_Binds_LazyMapKey {
  public static String lazyClassKeyName = "com.miterix.feature.qrcert.QrCertViewModel";

  static QrCertViewModel keepFieldType;
}
