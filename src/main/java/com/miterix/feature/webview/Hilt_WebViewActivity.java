package com.miterix.feature.webview;

import com.miterix.selfopencard.base.HiltBaseActivity;

import dagger.hilt.internal.UnsafeCasts;

/**
 * Hilt base of WebViewActivity; the shared work is in HiltBaseActivity.
 */
public abstract class Hilt_WebViewActivity extends HiltBaseActivity {
  @Override
  protected void inject(Object generatedComponent) {
    ((WebViewActivity_GeneratedInjector) generatedComponent).injectWebViewActivity(UnsafeCasts.<WebViewActivity>unsafeCast(this));
  }
}
