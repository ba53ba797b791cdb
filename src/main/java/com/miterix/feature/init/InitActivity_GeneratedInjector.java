/*
 * Declares the method through which the dependency graph fills an InitActivity's injected fields.
 */
package com.miterix.feature.init;

/**
 * Generated entry point
 */
public abstract interface InitActivity_GeneratedInjector {

  void injectInitActivity(InitActivity initActivity);
}
