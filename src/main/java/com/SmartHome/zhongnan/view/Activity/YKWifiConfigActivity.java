/*
 * Takes the SSID of the Wi-Fi the phone is connected to and a typed password, and passes both,
 * with the Wi-Fi helper, to the presenter's networking call. A Handler drives the screen's
 * countdown. START_TIMER arms the countdown and locks the button, and TIMER_TEXT ticks once a
 * second until time runs out. SUCCESSFUL or FAILED stops the ticks. The same Handler is given to
 * the presenter in onCreate, so messages can arrive from the presenter as well as from the
 * activity itself.
 */
package com.SmartHome.zhongnan.view.Activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.SmartHome.zhongnan.BaseActivity;
import com.SmartHome.zhongnan.R;
import com.SmartHome.zhongnan.contract.YKCenterContract;
import com.SmartHome.zhongnan.presenter.YKCenterPresenter;
import com.espressif.iot.esptouch.demo_activity.EspWifiAdminSimple;

/**
 * 遥控中心、WiFi插座配网：输入手机当前连接的WiFi密码，通过Esptouch发给设备，找到设备后添加到当前家庭
 */
public class YKWifiConfigActivity extends BaseActivity implements YKCenterContract.View, View.OnClickListener {
    // 配网最长等待时间（秒）
    private static final int TIMEOUT = 60;
    private EditText etSsid;
    private EditText etPassword;
    private Button btnConfig;
    private TextView tvTimer;
    private EspWifiAdminSimple mWifiAdmin;
    /**
     * Seconds left in the countdown. START_TIMER resets it to TIMEOUT and each TIMER_TEXT tick
     * decrements it.
     */
    private int seconds;

    /**
     * Message codes are the ordinals of the presenter's HandlerKey enum, and both sides compare
     * them through ordinal(). Because the Handler is created on the main thread, the view calls
     * inside it run on the UI thread.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == YKCenterPresenter.HandlerKey.START_TIMER.ordinal()) {
                seconds = TIMEOUT;
                // The button stays disabled so a second tap can't start another run. FAILED
                // enables it again, while SUCCESSFUL closes the screen.
                btnConfig.setEnabled(false);
                sendEmptyMessage(YKCenterPresenter.HandlerKey.TIMER_TEXT.ordinal());
            } else if (msg.what == YKCenterPresenter.HandlerKey.TIMER_TEXT.ordinal()) {
                // Trace: START_TIMER sets 60, and the first tick shows "60s" and leaves 59. After
                // the tick that shows "1s" the value is 0, so the next tick, one second later,
                // posts FAILED. That makes the timeout about 60 seconds.
                if (seconds > 0) {
                    tvTimer.setText(seconds + "s");
                    seconds--;
                    sendEmptyMessageDelayed(YKCenterPresenter.HandlerKey.TIMER_TEXT.ordinal(), 1000);
                } else {
                    sendEmptyMessage(YKCenterPresenter.HandlerKey.FAILED.ordinal());
                }
            } else if (msg.what == YKCenterPresenter.HandlerKey.SUCCESSFUL.ordinal()) {
                // Dropping the pending tick stops the countdown from later posting FAILED after a
                // success.
                removeMessages(YKCenterPresenter.HandlerKey.TIMER_TEXT.ordinal());
                showToast("配网成功");
                finish();
            } else if (msg.what == YKCenterPresenter.HandlerKey.FAILED.ordinal()) {
                // Also needed when FAILED comes from outside the countdown. Otherwise the ticks
                // would keep going and post a second FAILED.
                removeMessages(YKCenterPresenter.HandlerKey.TIMER_TEXT.ordinal());
                tvTimer.setText("");
                btnConfig.setEnabled(true);
                showToast("配网失败，请重试");
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setPresenter(new YKCenterPresenter());
        setContentView(R.layout.act_yk_wifi_config);
        etSsid = (EditText) findViewById(R.id.etSsid);
        etPassword = (EditText) findViewById(R.id.etPassword);
        btnConfig = (Button) findViewById(R.id.btnConfig);
        tvTimer = (TextView) findViewById(R.id.tvTimer);
        btnConfig.setOnClickListener(this);
        findViewById(R.id.ivBack).setOnClickListener(this);
        mWifiAdmin = new EspWifiAdminSimple(this);
        String ssid = mWifiAdmin.getWifiConnectedSsid();
        // getWifiConnectedSsid can give null when there is no Wi-Fi connection. Storing an empty
        // string instead makes onClick refuse to start.
        etSsid.setText(ssid == null ? "" : ssid);
        getPresenter().setHandler(handler);
    }

    @Override
    public YKCenterPresenter getPresenter() {
        return (YKCenterPresenter) super.getPresenter();
    }

    @Override
    protected void onDestroy() {
        // Clears the delayed ticks so no message touches the views after the activity is
        // destroyed.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ivBack:
                finish();
                break;
            case R.id.btnConfig:
                String ssid = etSsid.getText().toString();
                // Only the SSID is checked. An empty password is passed through unchanged.
                if ("".equals(ssid)) {
                    showToast("请先连接WiFi");
                    return;
                }
                // The timer message is only queued here, so it is handled after onClick returns,
                // which is after networking has been called.
                handler.sendEmptyMessage(YKCenterPresenter.HandlerKey.START_TIMER.ordinal());
                getPresenter().networking(ssid, etPassword.getText().toString(), mWifiAdmin);
                break;
        }
    }
}
