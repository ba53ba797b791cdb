/*
 * Holds the outcome of one face scan: Alipay user id, ftoken, auth code, avatar image as Base64
 * and the operation type. It is the type that OnScanFaceResultCallBack.onSuccess receives.
 */
package com.evnedor.pbsh.bean;

/**
 * Description : 保存信息结果类
 */
public class ZFBFaceResult {
    /**
     * Meant to hold one of the ActionType constants, 0 to 3; the int is not checked against them.
     */
    private int typeAction;
    private String alipayUid;
    private String ftoken;
    private String authCode;
    private String avatarBase64;

    public String getAlipayUid() {
        return alipayUid;
    }

    public String getAuthCode() {
        return authCode;
    }

    public String getAvatarBase64() {
        return avatarBase64;
    }

    public String getFtoken() {
        return ftoken;
    }

    public int getTypeAction() {
        return typeAction;
    }

    public void setAlipayUid(String alipayUid) {
        this.alipayUid = alipayUid;
    }

    public void setAuthCode(String authCode) {
        this.authCode = authCode;
    }

    public void setAvatarBase64(String avatarBase64) {
        this.avatarBase64 = avatarBase64;
    }

    public void setFtoken(String ftoken) {
        this.ftoken = ftoken;
    }

    public void setTypeAction(int typeAction) {
        this.typeAction = typeAction;
    }

    /**
     * Leaves out avatarBase64 and typeAction, so printing the object does not include the image
     * string.
     */
    @Override
    public String toString() {
        return "ZFBFaceResult{" +
                "alipayUid='" + alipayUid + '\'' +
                ", ftoken='" + ftoken + '\'' +
                ", authCode='" + authCode + '\'' +
                '}';
    }

    /**
     * Leaves all strings null and typeAction 0, which equals ActionType.TYPE_FACE_DETECTION.
     */
    public ZFBFaceResult() {
    }

    /**
     * 扫脸结果保存
     *
     * @param alipayUid    支付宝id
     * @param ftoken       授权类型得ftoken
     * @param authCode     授权码
     * @param avatarBase64 保存得用户头像文件
     * @param typeAction   操作类型 《ActionType》
     */
    public ZFBFaceResult(String alipayUid, String ftoken, String authCode, String avatarBase64, int typeAction) {
        this.alipayUid = alipayUid;
        this.ftoken = ftoken;
        this.authCode = authCode;
        this.typeAction = typeAction;
        this.avatarBase64 = avatarBase64;
    }
}
