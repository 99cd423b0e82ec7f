/*
 * Gson reads one order from data; its timeline is a list of UserActions, each holding a
 * description and a time.
 */
package com.sysania.bearcarwash.model;

import java.util.List;

/**
 * An order's details: number, timeline and photo paths (comma-separated).
 */
public class OrderInfoModel extends BaseModel {
    private OrderInfo data;

    public OrderInfo getData() {
        return data;
    }

    public static class OrderInfo {
        private String Osn;
        /**
         * Keeps the order of the reply's array.
         */
        private List<UserActions> UserActionsList;
        private String PicBegin;
        private String PicAfter;

        public String getOsn() {
            return Osn;
        }

        public List<UserActions> getUserActionsList() {
            return UserActionsList;
        }

        public String getPicBegin() {
            return PicBegin;
        }

        public String getPicAfter() {
            return PicAfter;
        }
    }
}
