/*
 * Callback that delivers a PayRecordModel result to the implementing view.
 */
package com.sysania.bearcarwash.Views;

import com.sysania.bearcarwash.model.PayRecordModel;

public interface RecordView {
    void result(PayRecordModel payRecordModel);
}
