/*
 * Declares one method that accepts a BillFinishFragment for member injection.
 */
package com.miterix.selfopencard.features.bill;

public interface BillFinishFragment_GeneratedInjector {
  void injectBillFinishFragment(BillFinishFragment billFinishFragment);
}
