/*
 * Callback that delivers a BaseModel through a method named endTime.
 */
package com.sysania.bearcarwash.Views;

import com.sysania.bearcarwash.model.BaseModel;

public interface SubmitLocationView {
    void endTime(BaseModel baseModel);
}
