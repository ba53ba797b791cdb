/*
 * Wraps a subclass's onResponse so that any Throwable it throws is logged, not propagated.
 * Afterwards it hands the response's sub-code to the shared Logcat instance, even when the
 * subclass failed. onError is an empty hook that response() never calls.
 */
package com.alipay.zoloz.smile2pay.verify;

import com.alipay.zoloz.logcat.Logcat;
import com.alipay.zoloz.smile2pay.logger.Log;

public abstract class VerifyCallback {
  private static final String TAG = "VerifyCallback";

  private Logcat logcat = Logcat.getInstance();

  public abstract void onResponse(Smile2PayResponse response);

  public void onError(String subCode, Smile2PayResponse response) {}

  public final void response(Smile2PayResponse response) {
    Log.i(TAG, getClass().getSimpleName() + ".onResponse(): response=" + response);
    try {
      onResponse(response);
    } catch (Throwable e) {
      Log.w(TAG, e);
    } finally {
      if (logcat != null && response != null) {
        String subCode = response.getSubCode();
        logcat.handleZCode(subCode);
      }
    }
  }
}
