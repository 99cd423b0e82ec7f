package com.sysania.bearcarwash.model;

/**
 * One step of an order's timeline.
 */
public class UserActions {
    private String ActionDes;
    private String ActionTime;

    public String getActionDes() {
        return ActionDes;
    }

    public String getActionTime() {
        return ActionTime;
    }
}
