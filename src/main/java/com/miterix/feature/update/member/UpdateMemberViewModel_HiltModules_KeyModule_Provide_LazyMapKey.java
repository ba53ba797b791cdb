/*
 * String form of the KeyModule entry's class key; it must track UpdateMemberViewModel's fully
 * qualified name.
 */
package com.miterix.feature.update.member;

public final class UpdateMemberViewModel_HiltModules_KeyModule_Provide_LazyMapKey {
  public static String lazyClassKeyName = "com.miterix.feature.update.member.UpdateMemberViewModel";

  static UpdateMemberViewModel keepFieldType;
}
