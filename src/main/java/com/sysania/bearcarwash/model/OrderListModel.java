/*
 * Gson fills the list of orders from data; each order keeps its id, order number, service name,
 * creation date and state as strings.
 */
package com.sysania.bearcarwash.model;

import java.util.List;

/**
 * One page of the user's orders.
 */
public class OrderListModel extends BaseModel {
    private List<Order> data;

    public List<Order> getData() {
        return data;
    }

    public static class Order {
        private String ID;
        private String CDate;
        private String ItemName;
        private String Osn;
        /**
         * The state is the text as sent; nothing here maps it to a fixed set.
         */
        private String OrderState;

        public String getID() {
            return ID;
        }

        public String getCDate() {
            return CDate;
        }

        public String getItemName() {
            return ItemName;
        }

        public String getOsn() {
            return Osn;
        }

        public String getOrderState() {
            return OrderState;
        }
    }
}
