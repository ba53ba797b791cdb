// Stand-in for the Alipay zoloz smile2pay SDK (com.alipay.zoloz; vendor AAR, on no public registry): the result of a smile-to-pay verification, passed through binder (Parcelable).
package com.alipay.zoloz.smile2pay.verify;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.HashMap;
import java.util.Map;

public class Smile2PayResponse implements Parcelable {
    private int code;
    private String subCode;
    private String msg;
    private Map<String, String> extInfo = new HashMap<>();

    public Smile2PayResponse() {
    }

    protected Smile2PayResponse(Parcel in) {
        code = in.readInt();
        subCode = in.readString();
        msg = in.readString();
        int n = in.readInt();
        for (int i = 0; i < n; i++) {
            extInfo.put(in.readString(), in.readString());
        }
    }

    public static final Creator<Smile2PayResponse> CREATOR = new Creator<Smile2PayResponse>() {
        @Override
        public Smile2PayResponse createFromParcel(Parcel in) {
            return new Smile2PayResponse(in);
        }

        @Override
        public Smile2PayResponse[] newArray(int size) {
            return new Smile2PayResponse[size];
        }
    };

    public int getCode() { return code; }
    public void setCode(int code) { this.code = code; }
    public String getSubCode() { return subCode; }
    public void setSubCode(String subCode) { this.subCode = subCode; }
    public String getMsg() { return msg; }
    public void setMsg(String msg) { this.msg = msg; }
    public Map<String, String> getExtInfo() { return extInfo; }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(code);
        dest.writeString(subCode);
        dest.writeString(msg);
        dest.writeInt(extInfo.size());
        for (Map.Entry<String, String> e : extInfo.entrySet()) {
            dest.writeString(e.getKey());
            dest.writeString(e.getValue());
        }
    }

    @Override
    public String toString() {
        return "Smile2PayResponse{code=" + code + ", subCode=" + subCode + ", msg=" + msg + "}";
    }
}
