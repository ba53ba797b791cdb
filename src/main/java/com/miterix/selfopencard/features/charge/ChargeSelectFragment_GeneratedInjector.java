/*
 * Declares one method that accepts a ChargeSelectFragment for member injection.
 */
package com.miterix.selfopencard.features.charge;

public interface ChargeSelectFragment_GeneratedInjector {
  void injectChargeSelectFragment(ChargeSelectFragment chargeSelectFragment);
}
