/*
 * A component implementing this interface fills the injectable members of the
 * TransferConsumptionSelectAreaFragment passed to it.
 */
package com.miterix.selfopencard.features.transfer_consumption;

public interface TransferConsumptionSelectAreaFragment_GeneratedInjector {
  void injectTransferConsumptionSelectAreaFragment(TransferConsumptionSelectAreaFragment transferConsumptionSelectAreaFragment);
}
