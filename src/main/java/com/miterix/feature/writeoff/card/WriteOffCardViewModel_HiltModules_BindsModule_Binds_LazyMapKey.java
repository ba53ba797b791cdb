/*
 * Holds the map key as a string that must track WriteOffCardViewModel's fully qualified name.
 */
package com.miterix.feature.writeoff.card;

public final class WriteOffCardViewModel_HiltModules_BindsModule_Binds_LazyMapKey {
  public static String lazyClassKeyName = "com.miterix.feature.writeoff.card.WriteOffCardViewModel";

  static WriteOffCardViewModel keepFieldType;
}
