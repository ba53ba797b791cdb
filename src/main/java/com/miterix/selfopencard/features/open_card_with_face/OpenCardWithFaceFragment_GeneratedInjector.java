/*
 * Declares one method that accepts an OpenCardWithFaceFragment for member injection.
 */
package com.miterix.selfopencard.features.open_card_with_face;

public interface OpenCardWithFaceFragment_GeneratedInjector {
  void injectOpenCardWithFaceFragment(OpenCardWithFaceFragment openCardWithFaceFragment);
}
