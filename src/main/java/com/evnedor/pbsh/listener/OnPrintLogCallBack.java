/*
 * Single-method sink that receives each log line as a String.
 */
package com.evnedor.pbsh.listener;

public interface OnPrintLogCallBack {
    void printLog(String logMsg);
}
