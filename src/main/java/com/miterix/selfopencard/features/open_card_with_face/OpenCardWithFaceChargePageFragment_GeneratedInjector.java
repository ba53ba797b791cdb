/*
 * Declares one method that accepts an OpenCardWithFaceChargePageFragment instance for member
 * injection.
 */
package com.miterix.selfopencard.features.open_card_with_face;

public interface OpenCardWithFaceChargePageFragment_GeneratedInjector {
  void injectOpenCardWithFaceChargePageFragment(
      OpenCardWithFaceChargePageFragment openCardWithFaceChargePageFragment);
}
