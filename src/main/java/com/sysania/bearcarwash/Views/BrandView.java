/*
 * Callback pair: result delivers brand data, and error delivers a failure message string.
 */
package com.sysania.bearcarwash.Views;

import com.sysania.bearcarwash.model.BrandModel;

public interface BrandView {
    void result(BrandModel brandModel);

    void error(String s);
}
