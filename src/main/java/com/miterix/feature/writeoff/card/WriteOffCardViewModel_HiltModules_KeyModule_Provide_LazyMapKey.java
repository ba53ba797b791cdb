/*
 * String form of the KeyModule entry's class key; it must track WriteOffCardViewModel's fully
 * qualified name.
 */
package com.miterix.feature.writeoff.card;

public final class WriteOffCardViewModel_HiltModules_KeyModule_Provide_LazyMapKey {
  public static String lazyClassKeyName = "com.miterix.feature.writeoff.card.WriteOffCardViewModel";

  static WriteOffCardViewModel keepFieldType;
}
