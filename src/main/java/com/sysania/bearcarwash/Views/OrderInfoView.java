/*
 * Callback that delivers an OrderInfoModel result to the implementing view.
 */
package com.sysania.bearcarwash.Views;

import com.sysania.bearcarwash.model.OrderInfoModel;

public interface OrderInfoView {
    void result(OrderInfoModel orderInfoModel);
}
