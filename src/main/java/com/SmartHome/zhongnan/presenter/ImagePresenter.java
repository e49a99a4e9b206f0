/*
 * Presenter for the image screen that adds nothing to the base presenter except returning its view
 * already cast to ImageActivity.
 */
package com.SmartHome.zhongnan.presenter;

import com.SmartHome.zhongnan.BasePresenter;
import com.SmartHome.zhongnan.contract.ImageContract;
import com.SmartHome.zhongnan.view.Activity.ImageActivity;

public class ImagePresenter extends BasePresenter implements ImageContract.Presenter {

    @Override
    public ImageActivity getView() {
        return (ImageActivity) super.getView();
    }
}
