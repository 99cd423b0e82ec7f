/*
 * Two callbacks: result receives an OrderListModel, and state receives a BaseModel status
 * response.
 */
package com.sysania.bearcarwash.Views;

import com.sysania.bearcarwash.model.BaseModel;
import com.sysania.bearcarwash.model.OrderListModel;

public interface OrderListView {
    void result(OrderListModel orderListModel);
    void state(BaseModel baseModel);
}
