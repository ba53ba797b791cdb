package com.miterix.selfopencard;

/**
 * Generated entry point for the application class; SingletonC implements it.
 */
public interface App_GeneratedInjector {
  void injectApp(App app);
}
