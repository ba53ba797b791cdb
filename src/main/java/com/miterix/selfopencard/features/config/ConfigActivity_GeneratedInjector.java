/*
 * Declares one method that accepts a ConfigActivity for member injection.
 */
package com.miterix.selfopencard.features.config;

public interface ConfigActivity_GeneratedInjector {
  void injectConfigActivity(ConfigActivity configActivity);
}
