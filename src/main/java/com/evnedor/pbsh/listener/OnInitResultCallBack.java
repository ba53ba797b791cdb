/*
 * Listener for initialisation results. onSuccess gives a code, a message and an Alipay user id;
 * onFail gives a CommonResult.
 */
package com.evnedor.pbsh.listener;

import com.evnedor.pbsh.bean.CommonResult;

public interface OnInitResultCallBack {
    void onSuccess(int errorCode, String errorMsg, String alipayUserId);

    void onFail(CommonResult errorInfo);
}
