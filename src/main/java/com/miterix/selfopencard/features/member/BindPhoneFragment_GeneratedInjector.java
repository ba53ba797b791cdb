/*
 * Declares one method that accepts a BindPhoneFragment for member injection.
 */
package com.miterix.selfopencard.features.member;

public interface BindPhoneFragment_GeneratedInjector {
  void injectBindPhoneFragment(BindPhoneFragment bindPhoneFragment);
}
