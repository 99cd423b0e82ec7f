/*
 * Callback through which a presenter hands a StringModel result to its view.
 */
package com.sysania.bearcarwash.Views;

import com.sysania.bearcarwash.model.StringModel;

public interface AlipayView {
    //获取支付宝交易数据
    void alipayString(StringModel stringModel);

}
