package com.miterix.feature.webview;

/**
 * Declares the single method through which a component injects a WebViewActivity.
 */
public interface WebViewActivity_GeneratedInjector {
  void injectWebViewActivity(WebViewActivity webViewActivity);
}
