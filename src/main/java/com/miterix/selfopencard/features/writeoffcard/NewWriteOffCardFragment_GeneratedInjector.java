/*
 * A component implementing this interface injects dependencies into the given
 * NewWriteOffCardFragment's members.
 */
package com.miterix.selfopencard.features.writeoffcard;

public interface NewWriteOffCardFragment_GeneratedInjector {
  void injectNewWriteOffCardFragment(NewWriteOffCardFragment newWriteOffCardFragment);
}
