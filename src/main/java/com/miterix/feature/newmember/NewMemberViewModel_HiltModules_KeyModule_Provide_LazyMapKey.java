/*
 * Gives NewMemberViewModel's class name as the string key for KeyModule's boolean map entry.
 */
package com.miterix.feature.newmember;

public final class NewMemberViewModel_HiltModules_KeyModule_Provide_LazyMapKey {
  public static String lazyClassKeyName = "com.miterix.feature.newmember.NewMemberViewModel";

  static NewMemberViewModel keepFieldType;
}
