package com.miterix.ui_base.components;

/**
 * Generated entry point
 */
public interface LoadingDialog_GeneratedInjector {
  void injectLoadingDialog(LoadingDialog loadingDialog);
}
