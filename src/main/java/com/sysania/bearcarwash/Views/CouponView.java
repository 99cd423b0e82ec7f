/*
 * Callback that delivers a CouponModel result to whichever view implements it.
 */
package com.sysania.bearcarwash.Views;

import com.sysania.bearcarwash.model.CouponModel;

public interface CouponView {
    void result(CouponModel couponModel);
}
