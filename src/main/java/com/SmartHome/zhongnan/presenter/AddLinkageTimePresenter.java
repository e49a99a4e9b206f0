/*
 * Makes the add-linkage-time activity the view by narrowing getView to it. The getIntent hook
 * required by the contract has an empty body.
 */
package com.SmartHome.zhongnan.presenter;

import com.SmartHome.zhongnan.BasePresenter;
import com.SmartHome.zhongnan.contract.AddLinkageTimeContract;
import com.SmartHome.zhongnan.model.DeviceModel;
import com.SmartHome.zhongnan.view.Activity.AddLinkageTimeActivity;

public class AddLinkageTimePresenter extends BasePresenter implements AddLinkageTimeContract.Presenter {
    private String sceneName;
    private DeviceModel deviceModel;

    @Override
    public AddLinkageTimeActivity getView() {
        return (AddLinkageTimeActivity) super.getView();
    }

    @Override
    public void getIntent() {
    }


}
