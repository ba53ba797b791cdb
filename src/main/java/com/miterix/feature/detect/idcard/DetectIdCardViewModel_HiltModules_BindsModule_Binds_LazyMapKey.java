/*
 * Gives the fully qualified name of DetectIdCardViewModel as the lazy key string for the
 * BindsModule map entry, beside an unassigned field of that type.
 */
package com.miterix.feature.detect.idcard;

public final class DetectIdCardViewModel_HiltModules_BindsModule_Binds_LazyMapKey {
  static DetectIdCardViewModel keepFieldType;

  public static String lazyClassKeyName = "com.miterix.feature.detect.idcard.DetectIdCardViewModel";
}
