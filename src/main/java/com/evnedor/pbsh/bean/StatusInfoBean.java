/*
 * Plain data holder for a status reply: a code and message with a nested StatusInfoData. It has
 * getters and setters only, with no checks or conversion.
 */
package com.evnedor.pbsh.bean;

/**
 * Until set, code is 0 and data and msg are null; nothing here validates them.
 */
public class StatusInfoBean {

    private int code;
    /**
     * Null until setData is called, so readers of getData must check for null before using the
     * nested fields.
     */
    private StatusInfoData data;
    private String msg;

    public int getCode() {
        return code;
    }

    public StatusInfoData getData() {
        return data;
    }

    public String getMsg() {
        return msg;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public void setData(StatusInfoData data) {
        this.data = data;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    /**
     * Static nested, so instances can be created without an enclosing StatusInfoBean.
     */
    public static class StatusInfoData {

        /**
         * Unset numeric fields read as 0 and unset string fields as null.
         */
        private long cid;
        private String companyName;
        /**
         * createTime and validityTime are kept as raw strings; no date parsing happens in this
         * class.
         */
        private String createTime;
        private long limiting;
        private String sign;
        private int status;
        private String unitType;
        private String validityTime;

        public long getCid() {
            return cid;
        }

        public String getCompanyName() {
            return companyName;
        }

        public String getCreateTime() {
            return createTime;
        }

        public long getLimiting() {
            return limiting;
        }

        public String getSign() {
            return sign;
        }

        public int getStatus() {
            return status;
        }

        public String getUnitType() {
            return unitType;
        }

        public String getValidityTime() {
            return validityTime;
        }

        public void setCid(long cid) {
            this.cid = cid;
        }

        public void setCompanyName(String companyName) {
            this.companyName = companyName;
        }

        public void setCreateTime(String createTime) {
            this.createTime = createTime;
        }

        public void setLimiting(long limiting) {
            this.limiting = limiting;
        }

        public void setSign(String sign) {
            this.sign = sign;
        }

        public void setStatus(int status) {
            this.status = status;
        }

        public void setUnitType(String unitType) {
            this.unitType = unitType;
        }

        public void setValidityTime(String validityTime) {
            this.validityTime = validityTime;
        }
    }
}
