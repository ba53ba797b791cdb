/*
 * Supplies ThirdAuditViewModel's fully qualified name as the lazy key string for the BindsModule
 * map entry, beside an unassigned field of that type.
 */
package com.miterix.feature.huoyan;

public final class ThirdAuditViewModel_HiltModules_BindsModule_Binds_LazyMapKey {
  static ThirdAuditViewModel keepFieldType;

  public static String lazyClassKeyName = "com.miterix.feature.huoyan.ThirdAuditViewModel";
}
