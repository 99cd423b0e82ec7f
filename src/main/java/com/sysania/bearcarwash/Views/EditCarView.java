/*
 * Callback that delivers a BaseModel result to the implementing view.
 */
package com.sysania.bearcarwash.Views;

import com.sysania.bearcarwash.model.BaseModel;

public interface EditCarView {
    void result(BaseModel baseModel);

}
