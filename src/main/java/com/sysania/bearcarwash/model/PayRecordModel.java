/*
 * Gson fills the list of payment records; each holds the amount, the payment name, the time and
 * the order number, all as strings.
 */
package com.sysania.bearcarwash.model;

import java.util.List;

/**
 * The user's payment records.
 */
public class PayRecordModel extends BaseModel {
    /**
     * Null when the reply has no data key.
     */
    private List<PayRecord> data;

    public List<PayRecord> getData() {
        return data;
    }

    public static class PayRecord {
        private String OrderAmount;
        private String PayName;
        private String PayTime;
        private String Osn;

        public String getOrderAmount() {
            return OrderAmount;
        }

        public String getPayName() {
            return PayName;
        }

        public String getPayTime() {
            return PayTime;
        }

        public String getOsn() {
            return Osn;
        }
    }
}
