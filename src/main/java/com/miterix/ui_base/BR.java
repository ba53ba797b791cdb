/*
 * Binding-variable id table; its only entry, _all, has id 0.
 */
package com.miterix.ui_base;

public class BR {
  public static final int _all = 0;
}
