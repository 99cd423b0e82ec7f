/*
 * Callback that delivers a UserInfoModel result to the implementing view.
 */
package com.sysania.bearcarwash.Views;

import com.sysania.bearcarwash.model.UserInfoModel;

public interface LoginView {
    void result(UserInfoModel userInfoModel);
}
