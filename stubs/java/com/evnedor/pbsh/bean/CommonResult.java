// Stand-in for com.evnedor.pbsh.bean.CommonResult (a bean of the bundled face-payment helper, absent from the project): the error or result that InitFaceManager posts to its listeners: code, message, kind (the result-map key it concerns) and data.
package com.evnedor.pbsh.bean;

public class CommonResult {
    private String code;
    private String msg;
    private String type;
    private Object data;

    public CommonResult(String code, String msg, String type, Object data) {
        this.code = code;
        this.msg = msg;
        this.type = type;
        this.data = data;
    }

    public String getCode() { return code; }
    public void setCode(String code) { this.code = code; }
    public String getMsg() { return msg; }
    public void setMsg(String msg) { this.msg = msg; }
    public String getType() { return type; }
    public void setType(String type) { this.type = type; }
    public Object getData() { return data; }
    public void setData(Object data) { this.data = data; }

    @Override
    public String toString() {
        return "CommonResult{code='" + code + "', msg='" + msg + "', type='" + type + "', data=" + data + "}";
    }
}
