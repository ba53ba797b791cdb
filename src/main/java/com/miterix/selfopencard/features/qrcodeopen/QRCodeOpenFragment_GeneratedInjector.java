/*
 * Declares one method that accepts a QRCodeOpenFragment for member injection.
 */
package com.miterix.selfopencard.features.qrcodeopen;

public interface QRCodeOpenFragment_GeneratedInjector {
  void injectQRCodeOpenFragment(QRCodeOpenFragment qRCodeOpenFragment);
}
