/*
 * A plain holder that Gson fills from one coupon object; every value, including the price and the
 * end date, stays the string the server sent.
 */
package com.sysania.bearcarwash.model;

/**
 * One coupon of the user.
 */
public class CouponsList {
    private String ID;
    private String Title;
    private String Business;
    private String EndDate;
    private String Price;

    public String getID() {
        return ID;
    }

    public String getTitle() {
        return Title;
    }

    public String getBusiness() {
        return Business;
    }

    public String getEndDate() {
        return EndDate;
    }

    public String getPrice() {
        return Price;
    }
}
