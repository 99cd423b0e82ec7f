/*
 * Callback that delivers a ServeItemModel result to the implementing view.
 */
package com.sysania.bearcarwash.Views;

import com.sysania.bearcarwash.model.ServeItemModel;

public interface ServeItemView {
    void result(ServeItemModel serveItemModel);
}
