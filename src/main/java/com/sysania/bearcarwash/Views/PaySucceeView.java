/*
 * Callback that delivers a BaseModel result to the implementing view.
 */
package com.sysania.bearcarwash.Views;

import com.sysania.bearcarwash.model.BaseModel;

public interface PaySucceeView {

    void result(BaseModel baseModel);
}
