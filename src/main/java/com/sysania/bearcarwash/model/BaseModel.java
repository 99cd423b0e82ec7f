package com.sysania.bearcarwash.model;

/**
 * Every reply of the server: code > 0 is success (2: not logged in), code <= 0 carries msg.
 */
public class BaseModel {
    private int code;
    private String msg;

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }
}
