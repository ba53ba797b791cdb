/*
 * Declares one method that accepts an OcrOpenCardFragment for member injection.
 */
package com.miterix.selfopencard.features.ocr_opencard;

public interface OcrOpenCardFragment_GeneratedInjector {
  void injectOcrOpenCardFragment(OcrOpenCardFragment ocrOpenCardFragment);
}
