/*
 * Gson fills the list of services from data; each has an id, a title and a price string.
 */
package com.sysania.bearcarwash.model;

import java.util.List;

/**
 * The wash services on offer.
 */
public class ServeItemModel extends BaseModel {
    private List<ServeItem> data;

    public List<ServeItem> getData() {
        return data;
    }

    public static class ServeItem {
        private String ID;
        private String Title;
        /**
         * The text as sent; parse it before any arithmetic.
         */
        private String Price;

        public String getID() {
            return ID;
        }

        public String getTitle() {
            return Title;
        }

        public String getPrice() {
            return Price;
        }
    }
}
