/*
 * Gives MemberViewModel's class name as the string key for KeyModule's boolean entry.
 */
package com.miterix.feature.member;

public final class MemberViewModel_HiltModules_KeyModule_Provide_LazyMapKey {
  public static String lazyClassKeyName = "com.miterix.feature.member.MemberViewModel";

  static MemberViewModel keepFieldType;
}
