/*
 * Declares one method that accepts a PassportOpenCardFragment for member injection.
 */
package com.miterix.selfopencard.features.passport_open;

public interface PassportOpenCardFragment_GeneratedInjector {
  void injectPassportOpenCardFragment(PassportOpenCardFragment passportOpenCardFragment);
}
