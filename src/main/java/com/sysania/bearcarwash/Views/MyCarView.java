/*
 * Callback that delivers a MyCarModel through a method named getCarList.
 */
package com.sysania.bearcarwash.Views;

import com.sysania.bearcarwash.model.MyCarModel;

public interface MyCarView {
    void getCarList(MyCarModel myCarModel);
}
