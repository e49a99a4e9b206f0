/*
 * Lets the user pick a device from a searchable grid; a TimerDevPresenter loads the devices and
 * filters them as the search text changes. An integer "linkage" extra from the launching intent
 * chooses the screen title. When that extra is non-zero, it also registers this activity through
 * addLinkageActivity.
 */
package com.SmartHome.zhongnan.view.Activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.SmartHome.zhongnan.BaseActivity;
import com.SmartHome.zhongnan.R;
import com.SmartHome.zhongnan.contract.TimerDevContract;
import com.SmartHome.zhongnan.presenter.TimerDevPresenter;

public class TimerDevActivity extends BaseActivity implements TimerDevContract.View, View.OnClickListener {
    private TextView tvEmpty;
    private EditText etDevName;
    private TextView title_timer;
    public GridView gvDev;
    public int linkage;
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setPresenter(new TimerDevPresenter());
        setContentView(R.layout.activity_timer_dev);
        // Read before initUI because initUI picks the title from it. A missing extra gives 0,
        // which keeps the layout's own title and skips addLinkageActivity.
        linkage=getIntent().getIntExtra("linkage",0);
        if(linkage!=0) {
            addLinkageActivity(this);
        }
        initUI();
        // Runs after initUI, so gvDev and tvEmpty are already bound when the presenter starts.
        getPresenter().initDevices();
    }

    private void initUI() {
        tvEmpty = (TextView) findViewById(R.id.tvEmpty);
        etDevName = (EditText) findViewById(R.id.etDevName);
        title_timer = (TextView) findViewById(R.id.title_timer);
        // The values 1, 2 and 3 each select a different title; an extra of 3, for example, shows
        // the key_4_bind_device string. Any other value keeps the layout text.
        if(linkage==1)
            title_timer.setText("选择需要执行的设备");
        if(linkage==2)
            title_timer.setText("选择触发条件");
        if(linkage==3)
            title_timer.setText(R.string.key_4_bind_device);
        etDevName.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Reads the field rather than s, which holds the same text. Clearing the box to ""
                // calls resetList, while typing "la" calls selectDev("la").
                String input = etDevName.getText().toString();
                if ("".equals(input)) {
                    getPresenter().resetList();
                } else {
                    getPresenter().selectDev(input);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        gvDev = (GridView) findViewById(R.id.gvDevices);
    }

    @Override
    public TimerDevPresenter getPresenter() {
        return (TimerDevPresenter) super.getPresenter();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ivBack:
                finish();
                break;
        }
    }

    @Override
    public void showEmpty() {
        tvEmpty.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideEmpty() {
        tvEmpty.setVisibility(View.GONE);
    }
}
