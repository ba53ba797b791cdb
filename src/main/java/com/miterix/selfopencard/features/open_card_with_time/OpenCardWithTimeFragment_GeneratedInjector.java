/*
 * Declares one method that accepts an OpenCardWithTimeFragment for member injection.
 */
package com.miterix.selfopencard.features.open_card_with_time;

public interface OpenCardWithTimeFragment_GeneratedInjector {
  void injectOpenCardWithTimeFragment(OpenCardWithTimeFragment openCardWithTimeFragment);
}
