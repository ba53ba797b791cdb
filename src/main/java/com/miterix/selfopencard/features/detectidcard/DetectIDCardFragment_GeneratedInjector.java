/*
 * Declares one method that accepts a DetectIDCardFragment for member injection.
 */
package com.miterix.selfopencard.features.detectidcard;

public interface DetectIDCardFragment_GeneratedInjector {
  void injectDetectIDCardFragment(DetectIDCardFragment detectIDCardFragment);
}
