/*
 * Declares one method that accepts an InputPasswordPhoneFragment for member injection.
 */
package com.miterix.selfopencard.features.newmember;

public interface InputPasswordPhoneFragment_GeneratedInjector {
  void injectInputPasswordPhoneFragment(InputPasswordPhoneFragment inputPasswordPhoneFragment);
}
