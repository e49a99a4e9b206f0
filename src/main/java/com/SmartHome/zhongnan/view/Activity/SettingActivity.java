/*
 * Provides the settings screen. Two switches persist vibrate and keep-alive preferences through
 * SPManager, an about entry opens AboutActivity, and a clear entry wipes the local database.
 * Clearing runs on a background thread that reports to mhandler. Meanwhile a Timer-driven
 * MtimerTask counts seconds and sends a failure message once about thirty have passed. Either
 * message hides the loading indicator and cancels the task, and a successful clear also posts a
 * REFRESH_ROOMS event so other screens reload.
 */
package com.SmartHome.zhongnan.view.Activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Switch;

import com.SmartHome.zhongnan.BaseActivity;
import com.SmartHome.zhongnan.BasePresenter;
import com.SmartHome.zhongnan.R;
import com.SmartHome.zhongnan.greendao.DaoHelper;
import com.SmartHome.zhongnan.util.EventMessage;
import com.SmartHome.zhongnan.util.Manager.SPManager;

import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.EventBus;

public class SettingActivity extends BaseActivity implements View.OnClickListener {
    private ImageView setting_back;
    private Switch setting_open_cb;
    private Switch setting_open_cb_alive;
    private LinearLayout setting_about, setting_clear;
    /**
     * Counts MtimerTask ticks since the latest clear request. It is reset to 0 before each new
     * task is scheduled.
     */
    private int time = 0;
    private MtimerTask tt;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The presenter here is an empty anonymous BasePresenter; all of this screen's logic lives
        // in the activity itself.
        setPresenter(new BasePresenter() {
        });
        setContentView(R.layout.activity_setting);
        initView();
    }

    public void initView() {
        setting_back = (ImageView) findViewById(R.id.setting_back);
        setting_open_cb = (Switch) findViewById(R.id.setting_open_cb);
        setting_open_cb_alive = (Switch) findViewById(R.id.setting_open_cb_alive);
        setting_clear = (LinearLayout) findViewById(R.id.setting_clear);
        setting_about = (LinearLayout) findViewById(R.id.setting_about);

        // Switch states are set from the stored preferences before the change listeners are
        // attached below. This initial setChecked therefore neither writes the value back nor
        // posts an event.
        if (SPManager.getSPManager().getVibrateMode(this)) {
            setting_open_cb.setChecked(true);
        } else {
            setting_open_cb.setChecked(false);
        }

        if (SPManager.getSPManager().getAliveMode(this)) {
            setting_open_cb_alive.setChecked(true);
        } else {
            setting_open_cb_alive.setChecked(false);
        }

        setting_back.setOnClickListener(this);
        setting_clear.setOnClickListener(this);
        setting_about.setOnClickListener(this);

        setting_open_cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                SPManager.getSPManager().changeVibrateMode(SettingActivity.this, isChecked);
            }
        });
        setting_open_cb_alive.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                SPManager.getSPManager().changeAliveMode(SettingActivity.this, isChecked);
                // Besides saving the choice, a CHANGE_ALIVE_MODE event is posted on the default
                // EventBus so subscribers can react at once.
                EventBus.getDefault().post(new EventMessage("com.SmartHome.zhongnanCHANGE_ALIVE_MODE"));
            }
        });
    }


    /**
     * Created on the UI thread, so handleMessage runs there and may hide the loading view and show
     * toasts. what 0 means the clear thread finished; what 1 means MtimerTask reached its limit.
     */
    Handler mhandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    hideLoading();
                    // Cancelling the task stops further ticks. Without this, the failure message
                    // would keep being sent every second.
                    if (tt != null) {
                        tt.cancel();
                    }
                    EventBus.getDefault().post(new EventMessage("com.SmartHome.zhongnanREFRESH_ROOMS"));
                    showToast("清除成功");
                    break;

                case 1:
                    hideLoading();
                    if (tt != null) {
                        tt.cancel();
                    }
                    showToast("清除失败");
                    break;
            }
        }
    };

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.setting_back:
                finish();
                break;
            case R.id.setting_about:
                startActivity(new Intent(this, AboutActivity.class));
                break;
            case R.id.setting_clear:
                // Resetting the counter gives each clear its own window. The first tick comes one
                // second after scheduling and then every second, so the failure message is first
                // sent after about 30 seconds.
                time = 0;
                showLoading();
                // An exception from scheduling, such as Timer's IllegalStateException once the
                // timer is cancelled, is only logged. The clear then proceeds with no timeout
                // running.
                try {
                    tt = new MtimerTask();
                    timer.schedule(tt, 1000, 1000);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // Clearing runs off the UI thread. After clearSqlite returns, the thread waits
                // another 2000 ms before sending what 0, so the loading indicator stays up for at
                // least two seconds.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        DaoHelper.getHelper().clearSqlite(SettingActivity.this);
                        try {
                            Thread.sleep(2000);
                            Message msg = new Message();
                            msg.what = 0;
                            mhandler.sendMessage(msg);

                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                }).start();

                break;
        }
    }

    /**
     * A single Timer owned by this activity. onDestroy purges and cancels it, which also stops any
     * MtimerTask still scheduled.
     */
    Timer timer = new Timer();

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (timer != null) {
            timer.purge();
            timer.cancel();
        }
    }


    /**
     * Runs on the Timer's background thread, so it only increments time and sends messages,
     * leaving UI work to mhandler. Once time reaches 30 it sends what 1 on that tick and every
     * later one until the handler cancels it.
     */
    class MtimerTask extends TimerTask {

        @Override
        public void run() {
            time++;
            if (time >= 30) {
                Message msg = new Message();
                msg.what = 1;
                mhandler.sendMessage(msg);
            }
        }
    }


}
