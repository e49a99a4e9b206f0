/*
 * Home-management menu screen. Its onClick turns each recognised button id into a presenter call
 * that opens the matching management screen, and the back icon closes this screen. The presenter
 * is installed before the layout is inflated, and getPresenter narrows the base class's presenter
 * to ManagePresenter.
 */
package com.SmartHome.zhongnan.view.Activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;

import com.SmartHome.zhongnan.BaseActivity;
import com.SmartHome.zhongnan.R;
import com.SmartHome.zhongnan.contract.ManageContract;
import com.SmartHome.zhongnan.presenter.ManagePresenter;

public class ManageActivity extends BaseActivity implements ManageContract.View, View.OnClickListener {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setPresenter(new ManagePresenter());
        setContentView(R.layout.activity_manage);
    }

    @Override
    public ManagePresenter getPresenter() {
        // The cast works because onCreate installs a ManagePresenter before anything else runs.
        return (ManagePresenter) super.getPresenter();
    }

    @Override
    public void onClick(View v) {
        // Dispatches on the clicked view's id. Every screen switch goes through the presenter's
        // toActivity with the target class. Ids not listed fall to the empty default and do
        // nothing.
        switch (v.getId()) {
            case R.id.ivBack:
                finish();
                break;
            case R.id.btnManageGateway:
                //跳转到网关界面
                getPresenter().toActivity(GatewayActivity.class);
                break;
            case R.id.btnManageRoom:
                //跳转到房间界面
                getPresenter().toActivity(RoomActivity.class);
                break;
            case R.id.btnManageFamily:
                //跳转到家庭界面
                getPresenter().toActivity(FamilyActivity.class);
                break;
            case R.id.btnManageCamera:
                //跳转到摄像头界面
                getPresenter().toActivity(CameraActivity.class);
                break;
            case R.id.btnManageIr:
                //跳转到红外设备界面
                getPresenter().toActivity(IrActivity.class);
                break;
            case R.id.btnManage_ir_yk:
                //跳转到红外遥控设备界面
                getPresenter().toActivity(IrYKActivity.class);
                break;
            case R.id.btnManageDev:
                //跳转到设备管理界面
                getPresenter().toActivity(DeviceActivity.class);
                break;
            case R.id.btnManageWifiDevice:
                //跳转到Wifi设备管理页面
                getPresenter().toActivity(WifiDeviceManagerActivity.class);
                break;
            default:
        }
    }
}
