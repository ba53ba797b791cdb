/*
 * Holds the class name string used as the lazy map key for the MemberViewModel flag entry.
 */
package com.miterix.mvi.member;

public final class MemberViewModel_HiltModules_KeyModule_Provide_LazyMapKey {
  public static String lazyClassKeyName = "com.miterix.mvi.member.MemberViewModel";

  static MemberViewModel keepFieldType;
}
