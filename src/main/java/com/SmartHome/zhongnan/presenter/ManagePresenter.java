/*
 * Opens other screens from the management view: toActivity starts whatever Activity class it is
 * given, using a plain Intent with no extras.
 */
package com.SmartHome.zhongnan.presenter;

import android.content.Intent;

import com.SmartHome.zhongnan.BasePresenter;
import com.SmartHome.zhongnan.contract.ManageContract;
import com.SmartHome.zhongnan.view.Activity.ManageActivity;

/**
 * 管理
 */
public class ManagePresenter extends BasePresenter implements ManageContract.Presenter {
    @Override
    public ManageActivity getView() {
        return (ManageActivity)super.getView();
    }

    @Override
    public void toActivity(Class target) {
        Intent intent=new Intent(getView(),target);
        getView().startActivity(intent);
    }
}
