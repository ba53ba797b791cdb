package com.evnedor.pbsh.bean;

/**
 * Description : 通用错误结果类（刷脸失败、初始化失败时回调）
 */
public class CommonResult {
    private String code;
    private String msg;
    /**
     * 出错环节，如 keyFace、keyInfoStatus
     */
    private String type;
    private Object data;

    public CommonResult(String code, String msg, String type, Object data) {
        this.code = code;
        this.msg = msg;
        this.type = type;
        this.data = data;
    }

    public String getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public String getType() {
        return type;
    }

    public Object getData() {
        return data;
    }

    @Override
    public String toString() {
        return "CommonResult{code='" + code + "', msg='" + msg + "', type='" + type + "', data=" + data + "}";
    }
}
