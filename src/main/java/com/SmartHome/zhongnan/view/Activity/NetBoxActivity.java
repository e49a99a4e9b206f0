/*
 * Remote-control pad for a network box. Each button id in onClick maps to one YKOperator command,
 * which the presenter's sendCMD sends. The intent supplies code, name, room and id strings, and
 * the title shows the room string. Each resume asks the presenter to refresh the remote center's
 * status. setOnline and setOffline then switch the status dot and show a toast.
 */
package com.SmartHome.zhongnan.view.Activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.SmartHome.zhongnan.BaseActivity;
import com.SmartHome.zhongnan.R;
import com.SmartHome.zhongnan.contract.NetBoxContract;
import com.SmartHome.zhongnan.presenter.NetBoxPrensenter;
import com.SmartHome.zhongnan.util.YKOperator;

/**
 * 描述:网络盒子界面
 **/

public class NetBoxActivity extends BaseActivity implements NetBoxContract.View, View.OnClickListener {
    /**
     * Strings from the intent extras of the same names; each is null when its extra is missing.
     */
    public String code, name, room, id;

    private ImageView ivOnline;
    private TextView netbox_name;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setPresenter(new NetBoxPrensenter());
        setContentView(R.layout.act_net_box);
        code = getIntent().getStringExtra("code");
        name = getIntent().getStringExtra("name");
        room = getIntent().getStringExtra("room");
        id = getIntent().getStringExtra("id");
        ivOnline = (ImageView) findViewById(R.id.ivOnline);
        netbox_name = (TextView) findViewById(R.id.net_box_name);
        // The title shows the room extra, not the name extra.
        netbox_name.setText(room);

    }

    @Override
    public NetBoxPrensenter getPresenter() {
        return (NetBoxPrensenter) super.getPresenter();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Status is refreshed every time the screen comes back to the foreground, not only when it
        // is created.
        getPresenter().refreshYKOnline();
    }

    @Override
    public void onClick(View v) {
        // The home button sends BOOT and the power area sends POWER. Ids not listed fall to the
        // default and send nothing.
        switch (v.getId()) {
            case R.id.ivBack:
                finish();
                break;
            case R.id.net_box_back_iv:
                getPresenter().sendCMD(YKOperator.getYkOperator().BACK);
                break;
            case R.id.net_box_down_iv:
                getPresenter().sendCMD(YKOperator.getYkOperator().DOWN);
                break;
            case R.id.net_box_left_iv:
                getPresenter().sendCMD(YKOperator.getYkOperator().LEFT);
                break;
            case R.id.net_box_open_rl:
                getPresenter().sendCMD(YKOperator.getYkOperator().POWER);
                break;
            case R.id.net_box_right_iv:
                getPresenter().sendCMD(YKOperator.getYkOperator().RIGHT);
                break;
            case R.id.net_box_up_iv:
                getPresenter().sendCMD(YKOperator.getYkOperator().UP);
                break;
            case R.id.net_box_vol_add:
                getPresenter().sendCMD(YKOperator.getYkOperator().VOL_UP);
                break;
            case R.id.net_box_vol_reduce:
                getPresenter().sendCMD(YKOperator.getYkOperator().VOL_DOWN);
                break;
            case R.id.net_box_channel_add:
                getPresenter().sendCMD(YKOperator.getYkOperator().CH_UP);
                break;
            case R.id.net_box_channel_reduce:
                getPresenter().sendCMD(YKOperator.getYkOperator().CH_DOWN);
                break;
            case R.id.net_box_home_iv:
                getPresenter().sendCMD(YKOperator.getYkOperator().BOOT);
                break;
            default:
                break;
        }
    }

    @Override
    public void setOnline() {
        ivOnline.setImageResource(R.drawable.shape_online);
        // Shows a toast on each call in addition to switching the dot.
        showToast("遥控中心上线");
    }

    @Override
    public void setOffline() {
        ivOnline.setImageResource(R.drawable.shape_offline);
        // Mirrors setOnline with the offline dot and message.
        showToast("遥控中心离线");
    }
}
