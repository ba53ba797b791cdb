/*
 * Binder interface, shaped like Android AIDL output, that carries one response object across
 * processes. Stub is the receiving side: it unpacks an incoming transaction and calls onResponse
 * on the subclass. Proxy is the sending side: it packs the response into a Parcel and sends it
 * one-way through the remote binder. Both sides must use the same order: interface token, then a
 * 1/0 presence flag, then the response fields.
 */
package com.alipay.zoloz.smile2pay.verify;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IVerifyCallback extends IInterface {

  void onResponse(Smile2PayResponse response) throws RemoteException;

  abstract class Stub extends Binder implements IVerifyCallback {

    private static final String DESCRIPTOR = "com.alipay.zoloz.smile2pay.verify.IVerifyCallback";

    /**
     * This is the first user transaction code. Proxy sends it and onTransact matches it, so both
     * sides must use this one constant.
     */
    static final int TRANSACTION_onResponse = IBinder.FIRST_CALL_TRANSACTION;

    public Stub() {
      attachInterface(this, DESCRIPTOR);
    }

    /** Cast an IBinder object into an IVerifyCallback interface. */
    public static IVerifyCallback asInterface(IBinder obj) {
      if (obj == null) {
        return null;
      }

      // A binder that lives in this process returns the Stub itself, so calls skip parceling. A
      // remote binder yields null here and is wrapped in a Proxy.
      IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
      if (iin != null && iin instanceof IVerifyCallback) {
        return (IVerifyCallback) iin;
      }

      return new IVerifyCallback.Stub.Proxy(obj);
    }

    @Override
    public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
        throws RemoteException {
      switch (code) {
        case INTERFACE_TRANSACTION:
          reply.writeString(DESCRIPTOR);
          return true;
        case TRANSACTION_onResponse:
          {
            // Throws SecurityException when the token written by the caller does not match this
            // descriptor.
            data.enforceInterface(DESCRIPTOR);
            Smile2PayResponse response;
            // A flag of 0 means the caller passed null, and no response fields follow.
            if (0 != data.readInt()) {
              response = Smile2PayResponse.CREATOR.createFromParcel(data);
            } else {
              response = null;
            }
            onResponse(response);
            return true;
          }
      }
      return super.onTransact(code, data, reply, flags);
    }

    @Override
    public IBinder asBinder() {
      return this;
    }

    public static class Proxy implements IVerifyCallback {

      private IBinder mRemote;

      public Proxy(IBinder iBinder) {
        mRemote = iBinder;
      }

      @Override
      public IBinder asBinder() {
        return mRemote;
      }

      public String getInterfaceDescriptor() {
        return DESCRIPTOR;
      }

      @Override
      public void onResponse(Smile2PayResponse response) throws RemoteException {
        Parcel data = Parcel.obtain();

        try {
          data.writeInterfaceToken(DESCRIPTOR);
          if (response != null) {
            data.writeInt(1);
            response.writeToParcel(data, 0);
          } else {
            data.writeInt(0);
          }
          // Flag value 1 is IBinder.FLAG_ONEWAY, so the call returns without waiting and no reply
          // parcel is used.
          mRemote.transact(Stub.TRANSACTION_onResponse, data, null, 1);
        } finally {
          data.recycle();
        }
      }
    }
  }
}
