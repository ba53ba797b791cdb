/*
 * Declares one method that accepts a ChargePageFragment for member injection.
 */
package com.miterix.selfopencard.features.charge;

public interface ChargePageFragment_GeneratedInjector {
  void injectChargePageFragment(ChargePageFragment chargePageFragment);
}
