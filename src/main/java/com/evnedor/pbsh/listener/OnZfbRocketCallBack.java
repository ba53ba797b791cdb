/*
 * Three outcomes: success with a message, fail with no data, or exception with the Throwable.
 */
package com.evnedor.pbsh.listener;

public interface OnZfbRocketCallBack {

    void success(String msg);

    void fail();

    void exception(Throwable e);
}
