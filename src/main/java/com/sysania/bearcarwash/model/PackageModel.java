/*
 * Gson fills a list of packages, each with an id, a price, a given amount and a remark, all
 * strings as the server sent them.
 */
package com.sysania.bearcarwash.model;

import java.util.List;

/**
 * Recharge packages.
 */
public class PackageModel extends BaseModel {
    private List<PackageItem> data;

    public List<PackageItem> getData() {
        return data;
    }

    public static class PackageItem {
        private String ID;
        private String Price;
        /**
         * Kept as a string, so any sum with Price needs parsing first.
         */
        private String GivePrice;
        private String Remark;

        public String getID() {
            return ID;
        }

        public String getPrice() {
            return Price;
        }

        public String getGivePrice() {
            return GivePrice;
        }

        public String getRemark() {
            return Remark;
        }
    }
}
