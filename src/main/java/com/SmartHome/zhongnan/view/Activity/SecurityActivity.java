/*
 * Shows the list of security devices and an open-count progress bar, acting as the view for a
 * SecurityPresenter. onCreate installs the presenter before inflating the layout, then has it
 * register a broadcast receiver, build the list and attach a device-status listener. onDestroy
 * clears that listener and unregisters the receiver, mirroring the setup. The presenter pushes its
 * results back through setAdapter, setSecurityPercent and the empty-state methods. A menu dialog
 * opens the alarm image screen.
 */
package com.SmartHome.zhongnan.view.Activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.SmartHome.zhongnan.BaseActivity;
import com.SmartHome.zhongnan.R;
import com.SmartHome.zhongnan.adapter.ListAdapter;
import com.SmartHome.zhongnan.contract.SecurityContract;
import com.SmartHome.zhongnan.presenter.SecurityPresenter;
import com.SmartHome.zhongnan.util.Tools;
import com.SmartHome.zhongnan.widget.MAlertDialog;

public class SecurityActivity extends BaseActivity implements SecurityContract.View, View.OnClickListener {
    private ListView lvSecurity;
    private ProgressBar pbSecurity;
    private TextView tvEmpty, tvSecurityPercent;
    private ImageView iv_security_Desc;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setPresenter(new SecurityPresenter());
        setContentView(R.layout.activity_security);
        initUI();
        getPresenter().registerBroadcast();
        getPresenter().initListView();
        getPresenter().initOnGetDevStatusListener();
    }

    @Override
    public SecurityPresenter getPresenter() {
        return (SecurityPresenter) super.getPresenter();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ivBack:
                finish();
                break;

            case R.id.ivSecurityOn:
                getPresenter().openAllSecurity();
                break;
            case R.id.ivSecurityOff:
                getPresenter().closeAllSecurity();
                break;
            case R.id.iv_security_Desc:

                // Inflated with a null parent because the dialog supplies its own container. A
                // fresh dialog and content view are built on every tap.
                View view = LayoutInflater.from(this).inflate(R.layout.layout_security_menu, null);
                final MAlertDialog dialog = new MAlertDialog.Builder(this)
                        .setTitle(R.string.security_menu)
                        .setContentView(view)
                        .setCanceledOnTouchOutside(true)
                        .create();

                Button btnAlarmImage = (Button) view.findViewById(R.id.btnAlarmImage);
                btnAlarmImage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The dialog is dismissed before starting AlarmImageActivity, so it is not
                        // left open over this screen when the user comes back.
                        dialog.dismiss();
                        Intent intent = new Intent(SecurityActivity.this, AlarmImageActivity.class);
                        startActivity(intent);
                    }
                });
                dialog.show();
                break;
        }
    }

    private void initUI() {
        lvSecurity = (ListView) findViewById(R.id.lvSecurity);
        pbSecurity = (ProgressBar) findViewById(R.id.pbSecurity);
        tvEmpty = (TextView) findViewById(R.id.tvEmpty);
        tvSecurityPercent = (TextView) findViewById(R.id.tvSecurityPercent);
        iv_security_Desc = (ImageView) findViewById(R.id.iv_security_Desc);
        iv_security_Desc.setOnClickListener(this);

    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        lvSecurity.setAdapter(adapter);
    }

    @Override
    public void setSecurityPercent(int total, int open) {
        // The bar uses raw counts rather than a percentage: max is total and progress is open.
        // With total 8 and open 6, the bar is three quarters full.
        pbSecurity.setMax(total);
        pbSecurity.setProgress(open);
        Tools tools = new Tools();
        // The label text comes from Tools.getPercent. Its colour is holo green only when
        // Tools.is100Percent returns true for the same counts, and white otherwise.
        String strPercent = tools.getPercent(total, open);
        tvSecurityPercent.setText("已打开:" + strPercent);
        tvSecurityPercent.setTextColor(getResources().getColor(tools.is100Percent(total, open)
                ? android.R.color.holo_green_light : android.R.color.white));
    }

    @Override
    public void showEmpty() {
        tvEmpty.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideEmpty() {
        tvEmpty.setVisibility(View.GONE);
    }

    @Override
    protected void onDestroy() {
        // Listener and receiver are released before super.onDestroy, reversing what onCreate set
        // up through the presenter.
        getPresenter().clearListener();
        getPresenter().unregisterBroadcast();
        super.onDestroy();
    }
}
