/*
 * Declares one method that accepts a ChargeCustomNumFragment for member injection.
 */
package com.miterix.selfopencard.features.charge;

public interface ChargeCustomNumFragment_GeneratedInjector {
  void injectChargeCustomNumFragment(ChargeCustomNumFragment chargeCustomNumFragment);
}
