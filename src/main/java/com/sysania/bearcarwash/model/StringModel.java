package com.sysania.bearcarwash.model;

/**
 * A reply whose data is one string, such as a new order's id.
 */
public class StringModel extends BaseModel {
    private String data;

    public String getData() {
        return data;
    }
}
