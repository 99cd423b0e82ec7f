/*
 * Gson reads the reply's data object, whose CouponsList key holds the user's coupons.
 */
package com.sysania.bearcarwash.model;

import java.util.List;

/**
 * The user's coupons.
 */
public class CouponModel extends BaseModel {
    private Coupons data;

    public Coupons getData() {
        return data;
    }

    public static class Coupons {
        /**
         * Null when the reply has no such key.
         */
        private List<CouponsList> CouponsList;

        public List<CouponsList> getCouponsList() {
            return CouponsList;
        }
    }
}
