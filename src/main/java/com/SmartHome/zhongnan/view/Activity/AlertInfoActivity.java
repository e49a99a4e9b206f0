/*
 * Shows the details of one alarm: device image, name and type, gateway name and version, room, and
 * time. AlertInfoPresenter.getData fills these fields through the setters. Taps on the gateway,
 * room and device-type labels, and on the delete button, hand navigation or deletion to the
 * presenter. The delete button is hidden when the current family is not the user's own.
 */
package com.SmartHome.zhongnan.view.Activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.SmartHome.zhongnan.BaseActivity;
import com.SmartHome.zhongnan.R;
import com.SmartHome.zhongnan.contract.AlertInfoContract;
import com.SmartHome.zhongnan.model.manager.FamilyManager;
import com.SmartHome.zhongnan.presenter.AlertInfoPresenter;

public class    AlertInfoActivity extends BaseActivity implements AlertInfoContract.View , View.OnClickListener{

    private ImageView ivDevImg;
    private TextView tvDevName;
    private TextView tvDevType;
    private TextView tvGatewayName;
    private TextView tvRoomName;
    private TextView tvGatewayVer;
    private TextView tvTime;
    private TextView tvAlert;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setPresenter(new AlertInfoPresenter());
        setContentView(R.layout.activity_alert_info);
        initUI();
        // getData writes through the setters into views found by initUI, so it must come second.
        getPresenter().getData();
    }

    private void initUI() {
        ivDevImg = (ImageView) findViewById(R.id.ivDevImg);
        tvDevName = (TextView) findViewById(R.id.tvDeviceName);
        tvDevType = (TextView) findViewById(R.id.tvDeviceType);
        tvDevType.setOnClickListener(this);
        tvRoomName = (TextView) findViewById(R.id.tvCurrentRoom);
        tvRoomName.setOnClickListener(this);
        tvGatewayName = (TextView) findViewById(R.id.tvGatewayName);
        tvGatewayName.setOnClickListener(this);
        tvGatewayVer = (TextView) findViewById(R.id.tvGatewaySoftVer);
        tvTime = (TextView) findViewById(R.id.tvAlertTime);
        tvAlert = (TextView) findViewById(R.id.tvAlert);

        //不是自己的家庭时 不显示删除报警的按钮
        if (!FamilyManager.getFamilyManager().getCurrentFamily().isMyFamily) {
            findViewById(R.id.btnDeleteAlert).setVisibility(View.GONE);
        }
    }

    /**
     * Each case only forwards to the presenter or closes the activity. Which screen opens, and how
     * deletion is carried out, are left to AlertInfoPresenter.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ivBack:
                finish();
                break;
            case R.id.tvGatewayName:
                getPresenter().toGateway();
                break;
            case R.id.tvCurrentRoom:
                getPresenter().toRoom();
                break;
            case R.id.tvDeviceType:
                getPresenter().toDevice();
                break;
            case R.id.btnDeleteAlert:
                getPresenter().deleteAlert();
                break;
        }
    }

    @Override
    public AlertInfoPresenter getPresenter() {
        return (AlertInfoPresenter) super.getPresenter();
    }

    /**
     * Takes a drawable resource id rather than a bitmap, so the presenter chooses which bundled
     * image represents the device.
     */
    @Override
    public void setDevImage(int id) {
        ivDevImg.setImageResource(id);
    }

    @Override
    public void setDevName(String name) {
        tvDevName.setText(name);
    }

    @Override
    public void setDevType(String name) {
        tvDevType.setText(name);
    }

    @Override
    public void setGatewayName(String name) {
        tvGatewayName.setText(name);
    }

    @Override
    public void setGatewayVer(String ver) {
        tvGatewayVer.setText(ver);
    }

    @Override
    public void setRoomName(String name) {
        tvRoomName.setText(name);
    }

    @Override
    public void setTime(String time) {
        tvTime.setText(time);
    }

    /**
     * Takes a String, so it is a separate overload from Activity.setTitle(CharSequence). It writes
     * the alarm text into tvAlert rather than changing the window title.
     */
    @Override
    public void setTitle(String title) {
        tvAlert.setText(title);
    }
}
