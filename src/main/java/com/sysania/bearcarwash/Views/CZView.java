/*
 * Single callback that delivers a StringModel result through a method named getOid.
 */
package com.sysania.bearcarwash.Views;

import com.sysania.bearcarwash.model.StringModel;

public interface CZView {
    void getOid(StringModel stringModel);
}
