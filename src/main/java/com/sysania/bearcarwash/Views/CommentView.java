/*
 * Callback that receives the BaseModel response after a comment is submitted.
 */
package com.sysania.bearcarwash.Views;

import com.sysania.bearcarwash.model.BaseModel;

public interface CommentView {
    void result(BaseModel baseModel);
}
