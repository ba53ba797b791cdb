/*
 * Holds the map key as a string that must track UpdateMemberViewModel's fully qualified name.
 */
package com.miterix.feature.update.member;

public final class UpdateMemberViewModel_HiltModules_BindsModule_Binds_LazyMapKey {
  public static String lazyClassKeyName = "com.miterix.feature.update.member.UpdateMemberViewModel";

  static UpdateMemberViewModel keepFieldType;
}
