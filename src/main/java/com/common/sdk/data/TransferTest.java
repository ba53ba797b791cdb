/*
 * Runs a transfer test on the "Max3255" system service through reflection. It loads the service
 * manager class by name, looks up its transmitTest(int) method and invokes that method on the
 * service object with the requested size. A missing class, a missing method or a rejected argument
 * is logged and rethrown as InternalErrorException.
 */
package com.common.sdk.data;

import android.content.Context;
import android.util.Log;

import com.zenridex.tps550.api.InternalErrorException;

import java.lang.reflect.Method;

public class TransferTest {

    private static final String TAG = "TransferTest";

    private Context mContext;

    public TransferTest(Context ctx){
        mContext = ctx;
    }

    public synchronized int transmitTest(int BytesCount) throws Exception  {
        Class libClass;
        try {
            libClass = Class.forName("com.common.sdk.max3255.Max32555ServiceManager");
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
            Log.d(TAG,"寻找失败");
            throw new InternalErrorException();
        }

        Object obj = mContext.getSystemService("Max3255");
        Method method;
        try {
            method = libClass.getMethod("transmitTest", int.class);
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
            Log.d(TAG,"打开失败");
            throw new InternalErrorException();
        }

        try {
            Object[] objMethodArgs = new Object[1];
            // BytesCount is given in mebibytes and converted to bytes, so 2 becomes 2097152; the
            // int product overflows for values of 2048 and above.
            objMethodArgs[0] = BytesCount * 1024 * 1024;
            //多少字节
            return ((Integer)method.invoke(obj, objMethodArgs)).intValue();
        } catch (IllegalArgumentException e) {
            Log.d(TAG,"执行失败");
            e.printStackTrace();
            throw new InternalErrorException();
        }
    }
}
