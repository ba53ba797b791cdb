/*
 * Holds the class name string used as the lazy map key for the SelectCardTypeViewModel flag entry.
 */
package com.miterix.mvi.select_card_type;

public final class SelectCardTypeViewModel_HiltModules_KeyModule_Provide_LazyMapKey {
  public static String lazyClassKeyName = "com.miterix.mvi.select_card_type.SelectCardTypeViewModel";

  static SelectCardTypeViewModel keepFieldType;
}
