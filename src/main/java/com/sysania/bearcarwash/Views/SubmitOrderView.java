/*
 * Callback that delivers a StringModel through a method named submitResult.
 */
package com.sysania.bearcarwash.Views;

import com.sysania.bearcarwash.model.StringModel;

public interface SubmitOrderView {
    void submitResult(StringModel stringModel);
}
