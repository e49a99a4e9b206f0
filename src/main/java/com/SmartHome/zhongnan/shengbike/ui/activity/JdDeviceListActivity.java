package com.SmartHome.zhongnan.shengbike.ui.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.SmartHome.zhongnan.R;

/**
 * 音乐投放设备列表
 */
public class JdDeviceListActivity extends Activity implements View.OnClickListener {
    private ListView lvDevice;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_jd_device_list);
        lvDevice = (ListView) findViewById(R.id.lvDevice);
        lvDevice.setEmptyView(findViewById(R.id.tvEmpty));
        findViewById(R.id.ivBack).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.ivBack)
            finish();
    }
}
