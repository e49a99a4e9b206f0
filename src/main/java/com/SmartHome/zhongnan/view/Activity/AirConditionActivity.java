/*
 * Remote-control screen for an air conditioner that keeps the unit's state locally (mode, fan
 * speed, target temperature and two sweep flags) and turns it into a command name sent through the
 * presenter after each change. Device code, name, room, id and version come from intent extras.
 * Version "1" selects the short getCMDNameByStatusV1 format, and any other value selects the
 * underscore-separated getCMDNameByStatus format. The open command runs on a small thread pool and
 * reports back through a main-thread Handler, while the other controls call the presenter directly
 * from the click handler.
 */
package com.SmartHome.zhongnan.view.Activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.SmartHome.zhongnan.BaseActivity;
import com.SmartHome.zhongnan.R;
import com.SmartHome.zhongnan.contract.AirConditionContract;
import com.SmartHome.zhongnan.presenter.AirConditionPrensenter;
import com.SmartHome.zhongnan.util.YKOperator;
import com.SmartHome.zhongnan.widget.TempControlView;

import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class AirConditionActivity extends BaseActivity implements View.OnClickListener, AirConditionContract.View {

    private TempControlView meter;
    private TextView tvMatch;
    public String code;
    public String name;
    public String room;
    /**
     * Version "1" picks the V1 command format for open, mode and temperature changes; the fan and
     * sweep buttons always use getCMDNameByStatus.
     */
    public String version;
    public String id;

    private boolean cur_sweep_left_right;
    private boolean cur_sweep_up_down;
    private TextView air_room_name;
    private ImageView ivOnline;

    /**
     * Mode codes cycled by the mode button; MODE_CLOSE marks the unit as off, and the fan and
     * sweep buttons send nothing while it is set.
     */
    private final int MODE_AUTO = 0x01;
    private final int MODE_COLD = 0x02;
    private final int MODE_DRY = 0x03;
    private final int MODE_HOT = 0x04;
    private final int MODE_WIND = 0x05;
    private final int MODE_CLOSE = 0x06;

    /**
     * Starts closed, so the temperature buttons are refused and the first press of the mode button
     * goes to auto.
     */
    private int current_mode = MODE_CLOSE;

    /**
     * Fan speeds are cycled AUTO, 1, 2, 3 and back to AUTO by the wind speed button.
     */
    private final int SPEED_AUTO = 0x00;
    private final int SPEED_1 = 0x01;
    private final int SPEED_2 = 0x02;
    private final int SPEED_3 = 0x03;

    private int current_speed;
    /**
     * Target temperature put into commands in cold and hot modes; the +/- buttons and dragging the
     * meter in those modes change it, and the open button resets it to 26.
     */
    private int number = 16;
    /**
     * Used only for the open command, so sendOpenCMD runs off the main thread and its result is
     * posted to handler.
     */
    private ThreadPoolExecutor poolExecutor;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setPresenter(new AirConditionPrensenter());
        setContentView(R.layout.act_air);
        code = getIntent().getStringExtra("code");
        name=getIntent().getStringExtra("name");
        room=getIntent().getStringExtra("room");
        id=getIntent().getStringExtra("id");
        version=getIntent().getStringExtra("version");
        initUI();
        // Up to 3 core and 5 total threads, with idle extra threads released after 1 second; once
        // 128 tasks are queued, execute rejects further ones.
        poolExecutor = new ThreadPoolExecutor(3,5,1, TimeUnit.SECONDS,new LinkedBlockingDeque<Runnable>(128));
    }

    @Override
    public AirConditionPrensenter getPresenter() {
        return  (AirConditionPrensenter)super.getPresenter();
    }

    private void initUI() {
        ivOnline= (ImageView) findViewById(R.id.ivOnline);
        meter = (TempControlView) findViewById(R.id.meter);
        tvMatch= (TextView) findViewById(R.id.tvMatch);
        tvMatch.setText(name);
        air_room_name= (TextView) findViewById(R.id.air_room_name);
        air_room_name.setText(room);
        meter.setAngleRate(3);
        meter.setTemp(16, 30, 16);
        // Dragging updates number only in cold or hot mode, so in other modes the dragged value
        // never reaches a command.
        meter.setOnTempChangeListener(new TempControlView.OnTempChangeListener() {
            @Override
            public void change(int temp) {
                if(current_mode==MODE_COLD||current_mode==MODE_HOT){
                    number=temp;
                }
            }
        });
        // Sends the whole current state in the format chosen by version once a drag ends; unlike
        // the +/- buttons, this path does not check the mode.
        meter.setOnTempChangeCompleteListener(new TempControlView.OnTempChangeCompleteListener() {
            @Override
            public void changeComplete(int temp) {
                if("1".equals(version)){
                    getPresenter().sendAirCMD(getCMDNameByStatusV1());
                }else {
                    getPresenter().sendAirCMD(getCMDNameByStatus());
                }

            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Requests a fresh online status for the remote centre each time the screen comes back to
        // the foreground.
        getPresenter().refreshYKOnline();
    }

    @Override
    public void onDestroy() {
        // shutdown still lets an already queued open command finish, but no new task is accepted
        // afterwards.
        poolExecutor.shutdown();
        super.onDestroy();
    }

    @Override
    public void setOnline() {
        ivOnline.setImageResource(R.drawable.shape_online);
        showToast("遥控中心上线");
    }

    @Override
    public void setOffline() {
        ivOnline.setImageResource(R.drawable.shape_offline);
        showToast("遥控中心离线");
    }
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ivBack:
                finish();
                break;
            // Advances the speed one step and, unless the unit is closed, sends the new state in
            // the getCMDNameByStatus format whatever the version.
            case R.id.wind_speed:
                switch (current_speed){
                    case SPEED_AUTO:
                        switchSpeed(SPEED_1);
                        break;
                    case SPEED_1:
                        switchSpeed(SPEED_2);
                        break;
                    case SPEED_2:
                        switchSpeed(SPEED_3);
                        break;
                    case SPEED_3:
                        switchSpeed(SPEED_AUTO);
                        break;
                }
                if (current_mode != MODE_CLOSE) {
                    getPresenter().sendAirCMD(getCMDNameByStatus());
                }
                break;
            case R.id.wind_updown:
                // The sweep flag is flipped even while closed and is carried by the next command
                // that gets sent.
                if (cur_sweep_up_down) {
                    cur_sweep_up_down = false;
                } else {
                    cur_sweep_up_down = true;
                }
                if (current_mode != MODE_CLOSE) {
                    getPresenter().sendAirCMD(getCMDNameByStatus());
                }
                break;
            case R.id.wind_leftright:
                if (cur_sweep_left_right) {
                    cur_sweep_left_right = false;
                } else {
                    cur_sweep_left_right = true;
                }
                if (current_mode != MODE_CLOSE) {
                    getPresenter().sendAirCMD(getCMDNameByStatus());
                }
                break;
            case R.id.air_reduce:
                // Only cold and hot modes accept temperature changes; in any other mode a toast is
                // shown and nothing is sent.
                if(current_mode!=MODE_COLD&&current_mode!=MODE_HOT){
                    showToast("温度只能在制冷和制热的状态下调节");
                }else {
                    // The meter and number are stepped separately, number by exactly one, and
                    // number is what goes into the command.
                    meter.duceTemp();
                    number--;
                    if ("1".equals(version)) {
                        String name = getCMDNameByStatusV1();
                        getPresenter().sendAirCMD(name);
                    } else {
                        getPresenter().sendAirCMD(getCMDNameByStatus());
                    }
                }
                break;
            case R.id.air_add:
                if(current_mode!=MODE_COLD&&current_mode!=MODE_HOT){
                    showToast("温度只能在制冷和制热的状态下调节");
                }else {
                    meter.addTemp();
                    number++;
                    if("1".equals(version)){
                        getPresenter().sendAirCMD(getCMDNameByStatusV1());
                    }else {
                        getPresenter().sendAirCMD(getCMDNameByStatus());
                    }
                }
                break;
            case R.id.air_open:
                // Opening resets the state to cold at 26 degrees, automatic fan and both sweeps
                // on, and the open command is built from that state.
                current_mode = MODE_COLD;
                meter.setStatu(getResources().getString(R.string.air_cold));
                meter.setTemp(26);
                number=26;
                current_speed = SPEED_AUTO;
                cur_sweep_left_right = true;
                cur_sweep_up_down = true;
                // sendOpenCMD is called on a pool thread and its int result is forwarded as
                // msg.what, so any UI change it triggers happens in handler on the main thread.
                Runnable runnable = new Runnable() {
                    @Override
                    public void run() {
                        int res;
                        if("1".equals(version)){
                            res=getPresenter().sendOpenCMD(getCMDNameByStatusV1());
                        }else {
                            res=getPresenter().sendOpenCMD(getCMDNameByStatus());
                        }
                        Message msg = new Message();
                        msg.what = res;
                        handler.sendMessage(msg);
                    }
                };
                poolExecutor.execute(runnable);
                break;
            case R.id.air_close:
                // Closing resets only the mode and the display; the speed, sweep flags and number
                // are kept for a later mode switch.
                current_mode = MODE_CLOSE;
                meter.setTemp(16);
                meter.setStatu("------");
                getPresenter().sendCMD(YKOperator.getYkOperator().AIR_OFF);
                break;
            case R.id.air_partten:
                // Cycles AUTO, COLD, DRY, WIND, HOT and back to AUTO; from closed it goes to AUTO.
                switch (current_mode) {
                    case MODE_AUTO:
                        switchMode(MODE_COLD);
                        break;
                    case MODE_COLD:
                        switchMode(MODE_DRY);
                        break;
                    case MODE_DRY:
                        switchMode(MODE_WIND);
                        break;
                    case MODE_WIND:
                        switchMode(MODE_HOT);
                        break;
                    case MODE_HOT:
                        switchMode(MODE_AUTO);
                        break;
                    case MODE_CLOSE:
                        switchMode(MODE_AUTO);
                        break;
                }
                break;
        }

    }

    /**
     * Does nothing when mode is already current. Otherwise it shows 18 for auto, dry and wind,
     * shows number for cold and hot, and sends the state in the version's format.
     */
    private void switchMode(int mode) {
        if(current_mode!=mode){
            switch (mode) {
                case MODE_AUTO:
                    meter.setTemp(18);
                    meter.setStatu(getResources().getString(R.string.air_auto));
                    current_mode = MODE_AUTO;
                    break;
                case MODE_COLD:
                    meter.setTemp(number);
                    meter.setStatu(getResources().getString(R.string.air_cold));
                    current_mode = MODE_COLD;
                    break;
                case MODE_DRY:
                    meter.setTemp(18);
                    meter.setStatu(getResources().getString(R.string.air_dry));
                    current_mode = MODE_DRY;
                    break;
                case MODE_HOT:
                    meter.setTemp(number);
                    meter.setStatu(getResources().getString(R.string.air_hot));
                    current_mode = MODE_HOT;
                    break;
                case MODE_WIND:
                    meter.setTemp(18);
                    meter.setStatu(getResources().getString(R.string.air_wind));
                    current_mode = MODE_WIND;
                    break;

            }
            if("1".equals(version)){
                getPresenter().sendAirCMD(getCMDNameByStatusV1());
            }else {
                getPresenter().sendAirCMD(getCMDNameByStatus());
            }
        }

    }

    /**
     * Only records the speed; getCMDNameByStatus reads current_speed when the next command is
     * built.
     */
    private void switchSpeed(int speed) {
        current_speed = speed;
        switch (speed) {
        }
    }

    /**
     * Builds mode_speed_temp_updown_leftright_p0 from the YKOperator constants. For cold at 26,
     * automatic fan and both sweeps on, it gives AIR_COLD, "_", SPEED_AUTO, "_26_", UP_DOWN_ON,
     * "_", LEFT_RIGHT_ON, "_p0". A mode with no case, such as MODE_CLOSE, leaves the first field
     * empty.
     */
    private String getCMDNameByStatus() {
        String cmdname = "";
        switch (current_mode) {
            case MODE_AUTO:
                cmdname += YKOperator.getYkOperator().AIR_AUTO;
                break;
            case MODE_COLD:
                cmdname += YKOperator.getYkOperator().AIR_COLD;
                break;
            case MODE_DRY:
                cmdname += YKOperator.getYkOperator().AIR_DRY;
                break;
            case MODE_HOT:
                cmdname += YKOperator.getYkOperator().AIR_HOT;
                break;
            case MODE_WIND:
                cmdname += YKOperator.getYkOperator().AIR_WIND;
                break;
        }
        cmdname += "_";

        switch (current_speed) {
            case SPEED_AUTO:
                cmdname += YKOperator.getYkOperator().SPEED_AUTO;
                break;
            case SPEED_1:
                cmdname += YKOperator.getYkOperator().SPEED_1;
                break;
            case SPEED_2:
                cmdname += YKOperator.getYkOperator().SPEED_2;
                break;
            case SPEED_3:
                cmdname += YKOperator.getYkOperator().SPEED_3;
                break;
        }
        cmdname += "_";
        // Dry and auto carry no temperature, so this field stays empty between its two
        // underscores; wind mode still includes number.
        if (current_mode == MODE_DRY || current_mode == MODE_AUTO) {
        } else {
            cmdname += number;
        }
        cmdname += "_";
        if (cur_sweep_up_down) {
            cmdname += YKOperator.getYkOperator().UP_DOWN_ON;
        } else {
            cmdname += YKOperator.getYkOperator().UP_DOWN_OFF;
        }
        cmdname += "_";
        if (cur_sweep_left_right) {
            cmdname += YKOperator.getYkOperator().LEFT_RIGHT_ON;
        } else {
            cmdname += YKOperator.getYkOperator().LEFT_RIGHT_OFF;
        }
        cmdname += "_p0";
        Log.d("messageArrived", "getCMDNameByStatus: " + cmdname);
        return cmdname;
    }
    /**
     * Short format: "a" followed by the mode constant, plus the temperature only in cold and hot,
     * so hot at 24 gives "a" + AIR_HOT + "24". Speed and sweep settings are not encoded.
     */
    private String getCMDNameByStatusV1() {
        String cmdname ="a";
        switch (current_mode) {
            case MODE_AUTO:
                cmdname +=  YKOperator.getYkOperator().AIR_AUTO;
                break;
            case MODE_COLD:
                cmdname +=  YKOperator.getYkOperator().AIR_COLD;
                break;
            case MODE_DRY:
                cmdname +=  YKOperator.getYkOperator().AIR_DRY;
                break;
            case MODE_HOT:
                cmdname +=  YKOperator.getYkOperator().AIR_HOT;
                break;
            case MODE_WIND:
                cmdname +=  YKOperator.getYkOperator().AIR_WIND;
                break;
        }
        if (current_mode == MODE_COLD || current_mode == MODE_HOT) {
            cmdname += number;
        }
        Log.d("messageArrived", "getCMDNameByStatusV1: "+cmdname);
        return cmdname;
    }

    /**
     * Created as a field while the activity is constructed, so it is bound to the main thread's
     * looper and may touch the meter.
     */
    Handler handler=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            // When the open command returned 2, the screen switches to auto mode and AIR_ON is
            // sent; any other result leaves the cold state set by the open button.
            if(msg.what==2){
                current_mode = MODE_AUTO;
                meter.setStatu(getResources().getString(R.string.air_auto));
                getPresenter().sendCMD(YKOperator.getYkOperator().AIR_ON);
            }
            super.handleMessage(msg);
        }
    };
}
