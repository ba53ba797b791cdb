/*
 * Declares one method that accepts a MainActivity for member injection.
 */
package com.miterix.selfopencard.features.main;

public interface MainActivity_GeneratedInjector {
  void injectMainActivity(MainActivity mainActivity);
}
