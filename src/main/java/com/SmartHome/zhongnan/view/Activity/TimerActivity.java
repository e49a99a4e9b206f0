/*
 * Shows the timer list screen and hands its work to a TimerPresenter: onCreate binds the views,
 * then asks the presenter to set up the timers, subscribe to the event bus and fetch timers over
 * the socket. Taps are routed by view id to close the screen, explain how timers are added, or
 * open a menu that starts either a device timer or a scene timer through the presenter. The
 * presenter switches the empty-state label through showEmpty and hideEmpty, and onDestroy undoes
 * the event bus subscription made in onCreate.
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
import com.SmartHome.zhongnan.contract.TimerContract;
import com.SmartHome.zhongnan.presenter.TimerPresenter;
import com.SmartHome.zhongnan.widget.MAlertDialog;

public class TimerActivity extends BaseActivity implements TimerContract.View, View.OnClickListener {
    private ImageView ivLinkageDesc;
    private TextView tvEmpty;
    /**
     * Public so that code outside the activity can reach the list once initUI has bound it.
     */
    public ListView lvTimer;
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The presenter is installed before anything calls getPresenter. initUI runs before the
        // presenter calls, so the view fields are already bound when those calls execute.
        setPresenter(new TimerPresenter());
        setContentView(R.layout.activity_timer);
        initUI();
        getPresenter().initTimer();
        getPresenter().registerEventBus();
        getPresenter().getSocketTimer();
    }

    @Override
    public TimerPresenter getPresenter() {
        // The cast is valid only because onCreate installs a TimerPresenter before any call.
        return (TimerPresenter) super.getPresenter();
    }

    private void initUI() {
        lvTimer = (ListView) findViewById(R.id.lvTimer);
        tvEmpty = (TextView) findViewById(R.id.tvEmpty);
        ivLinkageDesc = (ImageView) findViewById(R.id.ivLinkageDesc);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ivBack:
                finish();
                break;
            case R.id.ivLinkageDesc:
                MAlertDialog dialog = new MAlertDialog.Builder(this)
                        .setTitle(R.string.timer_add_tip_title)
                        .setMessage(R.string.timer_add_tip)
                        .setPositiveButton(R.string.btn_i_know, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        })
                        .setNegativeButton(R.string.btn_cancel,null)
                        .create();
                dialog.show();
                break;
            case R.id.ivPlusTimer:
                // A new menu dialog is built on each tap. Inflating with a null parent leaves the
                // layout unattached until the dialog takes it as its content.
                View dialogView = LayoutInflater.from(this).inflate(R.layout.layout_add_timer_menu, null);
                // Declared final so that the two button listeners below can dismiss it before they
                // delegate to the presenter.
                final MAlertDialog alertDialog = new MAlertDialog.Builder(this)
                        .setContentView(dialogView)
                        .setCanceledOnTouchOutside(true)
                        .create();
                Button btnAddDeviceTimer = (Button) dialogView.findViewById(R.id.btnAddDeviceTimer);
                btnAddDeviceTimer.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        alertDialog.dismiss();
                        getPresenter().addDeviceTimer();
                    }
                });
                Button btnAddSceneTimer = (Button) dialogView.findViewById(R.id.btnAddSceneTimer);
                btnAddSceneTimer.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        alertDialog.dismiss();
                        getPresenter().addSceneTimer();
                    }
                });
                alertDialog.show();
                break;
        }
    }

    @Override
    public void showEmpty() {
        // The null check lets the presenter call this even when the label has not been bound.
        if (tvEmpty != null)
            tvEmpty.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideEmpty() {
        if (tvEmpty != null)
            tvEmpty.setVisibility(View.GONE);
    }

    @Override
    protected void onDestroy() {
        // Unregisters before super.onDestroy, which mirrors the registration made in onCreate.
        getPresenter().unregisterEventBus();
        super.onDestroy();
    }
}
