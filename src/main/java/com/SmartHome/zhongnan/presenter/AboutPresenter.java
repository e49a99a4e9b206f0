/*
 * Reads the installed app's version name from the package manager and shows it on the About
 * screen; getView is narrowed to the About activity so the package and setVersion calls can be
 * made on it.
 */
package com.SmartHome.zhongnan.presenter;

import android.content.pm.PackageInfo;

import com.SmartHome.zhongnan.BasePresenter;
import com.SmartHome.zhongnan.contract.AboutContract;
import com.SmartHome.zhongnan.view.Activity.AboutActivity;

public class AboutPresenter extends BasePresenter implements AboutContract.Presenter {
    @Override
    public AboutActivity getView() {
        return (AboutActivity) super.getView();
    }

    @Override
    public void getVersion() {
        try {
            // Flag 0 asks for basic package data only; if the lookup fails, the catch prints the
            // error and the version is never set.
            PackageInfo packageInfo = getView().getPackageManager().getPackageInfo(getView().getPackageName(), 0);
            getView().setVersion(packageInfo.versionName);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
