/*
 * Makes the alarm image activity this presenter's view by narrowing getView. It adds no other
 * behaviour.
 */
package com.SmartHome.zhongnan.presenter;

import com.SmartHome.zhongnan.BasePresenter;
import com.SmartHome.zhongnan.contract.AlarmImageContract;
import com.SmartHome.zhongnan.view.Activity.AlarmImageActivity;

public class AlarmImagePresenter extends BasePresenter implements AlarmImageContract.Presenter {
    @Override
    public AlarmImageActivity getView() {
        return (AlarmImageActivity) super.getView();
    }
}
