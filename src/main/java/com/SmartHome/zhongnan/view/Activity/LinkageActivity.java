/*
 * Runs the device-linkage list screen and hands all data work to a LinkagePresenter. onCreate
 * installs the presenter, binds the views, then asks the presenter to fill the list and register
 * on the event bus; onDestroy unregisters it and clears this activity's entry in ActivityManager.
 * Clicks are dispatched by view id: back closes the screen, the plus icon opens a menu for adding
 * a device or a scene linkage, and the help icon shows an explanatory dialog. The presenter drives
 * the empty-state text through showEmpty and hideEmpty.
 */
package com.SmartHome.zhongnan.view.Activity;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.SmartHome.zhongnan.BaseActivity;
import com.SmartHome.zhongnan.R;
import com.SmartHome.zhongnan.contract.LinkageContract;
import com.SmartHome.zhongnan.presenter.LinkagePresenter;
import com.SmartHome.zhongnan.util.Manager.ActivityManager;
import com.SmartHome.zhongnan.widget.MAlertDialog;

public class LinkageActivity extends BaseActivity implements LinkageContract.View, View.OnClickListener {

    public ListView lvTimer;
    private TextView tvEmpty;
    private TextView daily_timing;
    /**
     *  联动帮助
     */
    private ImageView ivLinkageDesc;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The presenter must be set before any getPresenter call. getPresenter casts it to
        // LinkagePresenter, so any other type would throw ClassCastException.
        setPresenter(new LinkagePresenter());
        // Reuses the timer layout and its view ids, so initUI overwrites the title text with 设备联动.
        setContentView(R.layout.activity_timer);
        initUI();
        // The views are bound before the presenter starts its work. Event-bus registration here is
        // matched by the unregister call in onDestroy.
        getPresenter().initTimer();
        getPresenter().registerEventBus();
    }

    @Override
    public LinkagePresenter getPresenter() {
        return (LinkagePresenter) super.getPresenter();
    }

    private void initUI() {
        lvTimer = (ListView) findViewById(R.id.lvTimer);
        tvEmpty = (TextView) findViewById(R.id.tvEmpty);
        daily_timing = (TextView) findViewById(R.id.daily_time);
        daily_timing.setText("设备联动");
        ivLinkageDesc = (ImageView) findViewById(R.id.ivLinkageDesc);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ivBack:
                finish();
                break;
            case R.id.ivPlusTimer:
                // With a null root, the menu's own layout params are not applied, and the dialog
                // sizes the content.
                View view = LayoutInflater.from(this).inflate(R.layout.layout_add_linkage_menu, null);
                // final so the two button listeners below can dismiss this same dialog.
                final MAlertDialog alertDialog = new MAlertDialog.Builder(this)
                        .setContentView(view)
                        .setCanceledOnTouchOutside(true)
                        .create();
                Button btnAddDeviceLinkage = (Button) view.findViewById(R.id.btnAddDeviceTimer);
                btnAddDeviceLinkage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The menu is closed before the presenter starts the add flow, so it does
                        // not stay on screen behind the next step.
                        alertDialog.dismiss();
                        getPresenter().addDeviceLinkage();
                    }
                });
                Button btnAddSceneLinkage = (Button) view.findViewById(R.id.btnAddSceneTimer);
                btnAddSceneLinkage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        alertDialog.dismiss();
                        getPresenter().addSceneLinkage();
                    }
                });
                alertDialog.show();
                break;
            case R.id.ivLinkageDesc:
                // Static help text. Both buttons only close the dialog, and nothing is sent to the
                // presenter.
                new MAlertDialog.Builder(this).setTitle(R.string.linkage_add_tip_title).setMessage(R.string.linkage_add_tip)
                        .setPositiveButton(R.string.btn_i_know, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        }).setNegativeButton(R.string.btn_cancel, null).create().show();
                break;

        }
    }

    @Override
    public void showEmpty() {
        if (tvEmpty != null) {
            tvEmpty.setVisibility(View.VISIBLE);
        }
        tvEmpty.setText(getString(R.string.tv_linkage_empty));
    }

    @Override
    public void hideEmpty() {
        if (tvEmpty != null) {
            tvEmpty.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onDestroy() {
        // Unregisters before super.onDestroy so no bus event reaches the activity while it is
        // being torn down.
        getPresenter().unregisterEventBus();
        ActivityManager.getActivityManager().clearLinkageAct();
        super.onDestroy();
    }
}
