/*
 * Scan listener. onSuccess receives a ZFBFaceResult, and onFail receives a CommonResult describing
 * the error.
 */
package com.evnedor.pbsh.listener;

import com.evnedor.pbsh.bean.CommonResult;
import com.evnedor.pbsh.bean.ZFBFaceResult;

public interface OnScanFaceResultCallBack {
    void onSuccess(ZFBFaceResult result);

    void onFail(CommonResult errorInfo);
}
