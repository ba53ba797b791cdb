/*
 * Declares one method that accepts a NoCardChargePageFragment for member injection.
 */
package com.miterix.selfopencard.features.open_card_manual;

public interface NoCardChargePageFragment_GeneratedInjector {
  void injectNoCardChargePageFragment(NoCardChargePageFragment noCardChargePageFragment);
}
