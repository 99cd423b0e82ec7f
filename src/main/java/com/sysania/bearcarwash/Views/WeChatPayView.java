/*
 * Callback that hands the view a plain String rather than a model object.
 */
package com.sysania.bearcarwash.Views;

public interface WeChatPayView {
    //获取微信交易数据
    void weChatString(String weChatModel);
}
