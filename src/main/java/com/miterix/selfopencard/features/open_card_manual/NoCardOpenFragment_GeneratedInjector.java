/*
 * Declares one method that accepts a NoCardOpenFragment for member injection.
 */
package com.miterix.selfopencard.features.open_card_manual;

public interface NoCardOpenFragment_GeneratedInjector {
  void injectNoCardOpenFragment(NoCardOpenFragment noCardOpenFragment);
}
