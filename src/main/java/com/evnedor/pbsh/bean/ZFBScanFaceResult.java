/*
 * Data holder for a face-scan result. It carries code, subCode and subMessage for status, plus
 * identity fields, image strings and an extInfo string. The nested ExtInfoBean models fields of
 * extra info but is not linked to the extInfo field here. Only getters, setters and toString are
 * present.
 */
package com.evnedor.pbsh.bean;

public class ZFBScanFaceResult {

    private String alipayUid;
    private String avatarBase64;
    private int code;
    /**
     * Stored as a plain String; turning it into an ExtInfoBean is left to the caller.
     */
    private String extInfo;
    private String ftoken;
    private String imageData;
    private boolean isvResult;
    private String subCode;
    private String subMessage;
    private String vid;

    public String getAlipayUid() {
        return alipayUid;
    }

    public String getAvatarBase64() {
        return avatarBase64;
    }

    public int getCode() {
        return code;
    }

    public String getExtInfo() {
        return extInfo;
    }

    public String getFtoken() {
        return ftoken;
    }

    public String getImageData() {
        return imageData;
    }

    /**
     * Named isIsvResult because the field name already starts with "is".
     */
    public boolean isIsvResult() {
        return isvResult;
    }

    public String getSubCode() {
        return subCode;
    }

    public String getSubMessage() {
        return subMessage;
    }

    public String getVid() {
        return vid;
    }

    public void setAlipayUid(String alipayUid) {
        this.alipayUid = alipayUid;
    }

    public void setAvatarBase64(String avatarBase64) {
        this.avatarBase64 = avatarBase64;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public void setExtInfo(String extInfo) {
        this.extInfo = extInfo;
    }

    public void setFtoken(String ftoken) {
        this.ftoken = ftoken;
    }

    public void setImageData(String imageData) {
        this.imageData = imageData;
    }

    public void setIsvResult(boolean isvResult) {
        this.isvResult = isvResult;
    }

    public void setSubCode(String subCode) {
        this.subCode = subCode;
    }

    public void setSubMessage(String subMessage) {
        this.subMessage = subMessage;
    }

    public void setVid(String vid) {
        this.vid = vid;
    }

    /**
     * Unlike ZFBFaceResult.toString, this prints every field, including avatarBase64 and
     * imageData, so the output grows with the image strings.
     */
    @Override
    public String toString() {
        return "ZFBScanFaceResult{" +
                "alipayUid='" + alipayUid + '\'' +
                ", avatarBase64='" + avatarBase64 + '\'' +
                ", code=" + code +
                ", extInfo='" + extInfo + '\'' +
                ", ftoken='" + ftoken + '\'' +
                ", imageData='" + imageData + '\'' +
                ", isvResult=" + isvResult +
                ", subCode='" + subCode + '\'' +
                ", subMessage='" + subMessage + '\'' +
                ", vid='" + vid + '\'' +
                '}';
    }

    /**
     * Static nested holder for authCode, checkWay and resultFromRemote. All three are Strings,
     * including resultFromRemote.
     */
    public static class ExtInfoBean {

        private String authCode;
        private String checkWay;
        private String resultFromRemote;

        public String getAuthCode() {
            return authCode;
        }

        public String getCheckWay() {
            return checkWay;
        }

        public String getResultFromRemote() {
            return resultFromRemote;
        }

        public void setAuthCode(String authCode) {
            this.authCode = authCode;
        }

        public void setCheckWay(String checkWay) {
            this.checkWay = checkWay;
        }

        public void setResultFromRemote(String resultFromRemote) {
            this.resultFromRemote = resultFromRemote;
        }

        /**
         * Prints all three fields; unset ones appear as null.
         */
        @Override
        public String toString() {
            return "ExtInfoBean{" +
                    "authCode='" + authCode + '\'' +
                    ", checkWay='" + checkWay + '\'' +
                    ", resultFromRemote='" + resultFromRemote + '\'' +
                    '}';
        }
    }
}
