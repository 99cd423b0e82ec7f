/*
 * Callback that delivers a PackageModel through a method named getPackage.
 */
package com.sysania.bearcarwash.Views;

import com.sysania.bearcarwash.model.PackageModel;

public interface PackageView {
    void getPackage(PackageModel packageModel);


}
