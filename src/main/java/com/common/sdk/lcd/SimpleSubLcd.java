/*
 * Wraps a T2OReader used as a secondary display: init opens the reader with the stored Context,
 * show displays a file, update passes a path to the reader's USB module update, and release closes
 * the reader. Reader results are turned into numeric codes, with 0 for success and 61448 when the
 * reader reports failure.
 */
package com.common.sdk.lcd;

import android.content.Context;

import com.zenridex.tps550.api.idcard.T2OReader;

public class SimpleSubLcd {
    T2OReader t2oReader;
    Context context;

    public SimpleSubLcd(Context ctx) {
        context = ctx;
        if (t2oReader == null) {
            t2oReader = new T2OReader();
        }
    }

    public int init(){
        if (t2oReader != null) {
            if (t2oReader.openReader(context)){
                return 0;
            }
        }
        return 61448;
    }

    public void release(){
        if (t2oReader!= null) {
            t2oReader.closeReader();
        }
    }

    public int show(String fileName){
        if (t2oReader!= null) {
            // Status mapping: 1 and 2 both give 61441, 3 gives 61445, -1 gives 61446 and 0 gives
            // 0; any other value falls through to 61448.
            int nRet = t2oReader.showFrame(fileName);
            if (nRet == 1) {
                return 61441;
            } else if (nRet == 2){
                return 61441;
            } else if (nRet == 3){
                return 61445;
            }else if (nRet == -1){
                return 61446;
            }else if (nRet == 0){
                return 0;
            }
        }

        return 61448;
    }

    public String getVersion(){
        String strVersion = "";
        if (t2oReader!= null) {
            strVersion = t2oReader.getVersion();
        }
        return strVersion;
    }

    public int update(String path){
        if (t2oReader!= null) {
            if (t2oReader.usbModuleUpdate(context, path)) {
                return 0;
            }
        }

        return 61448;
    }
}
