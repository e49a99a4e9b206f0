/*
 * Drives an on-screen remote for an infrared air conditioner and keeps the unit's state locally.
 * Button taps and temperature-dial gestures update a set of small integer state codes. Those codes
 * are folded into a single command index, and the format of that index depends on the code-set
 * size passed in the launching intent. When not learning, the index is sent through the presenter.
 * In learn mode, a confirmed dialog turns taps into learn requests that pair the tapped label with
 * an index, and tapping the learn row again uploads the learned codes. The presenter's event-bus
 * registration spans onCreate to onDestroy, and online status is refreshed on every resume.
 */
package com.SmartHome.zhongnan.view.Activity;

import android.content.DialogInterface;
import android.graphics.RectF;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.SmartHome.zhongnan.BaseActivity;
import com.SmartHome.zhongnan.R;
import com.SmartHome.zhongnan.contract.AirConditionContract;
import com.SmartHome.zhongnan.model.LearnModel;
import com.SmartHome.zhongnan.model.manager.FamilyManager;
import com.SmartHome.zhongnan.presenter.NewAirConditionPrensenter;
import com.SmartHome.zhongnan.util.guide.HighLight;
import com.SmartHome.zhongnan.widget.MAlertDialog;
import com.SmartHome.zhongnan.widget.TempControlView;

import java.util.ArrayList;
import java.util.List;

public class NewAirConditionActivity extends BaseActivity implements View.OnClickListener, AirConditionContract.View {
    /**
     * Filled from intent extras in onCreate; id and modelid go into every sent command, while name
     * and room only label the header.
     */
    public String room, id, modelid, name;
    private TextView air_room_name;
    private TextView air_learn;
    private LinearLayout air_learn_ll;
    private LinearLayout learn_tip_ll;
    private ImageView ivOnline;
    private ImageView ivBack;
    /**
     * Code-set size, kept as text and parsed on each index computation; 14, 3000 and 15000 each
     * select an encoding, any other number leaves the index at 1, and a null or non-numeric value
     * makes Integer.parseInt throw NumberFormatException.
     */
    public String key_squency;
    private TextView tvMatch;
    private TextView air_partten_tv;//模式
    private TextView wind_updown_tv;//风向上下
    private TextView wind_leftright_tv;//风向左右
    private TextView wind_speed_tv;//风速
    private TextView air_open_tv;//开
    private TextView air_close_tv;//关
    private TempControlView meter;
    /**
     * True from confirming the learn dialog until the learn row is tapped again; while true,
     * button taps hand a learn index to the presenter instead of sending a command.
     */
    public boolean islearn = false;
    private List<TextView> textViews = new ArrayList<TextView>();
    /**
     * Built in initUI with one LearnModel per entry of textViews, in the same order.
     */
    public List<LearnModel> learnModels = new ArrayList<LearnModel>();
    /**
     * Screen-side mode ids steer the UI and the mode-button cycle; they are not the codes sent,
     * which switchMode stores in c_mode (auto 0, cold 1, dry 2, wind 3, hot 4).
     */
    private final int MODE_AUTO = 1;
    private final int MODE_COLD = 2;
    private final int MODE_DRY = 3;
    private final int MODE_HOT = 4;
    private final int MODE_WIND = 5;
    private final int MODE_CLOSE = 6;
    private int current_mode = MODE_CLOSE;
    /**
     * Last temperature in degrees chosen in cold or hot mode; switchMode shows it again when
     * returning to either of those modes, and it starts at 24 to match what air_open sets.
     */
    private int number = 24;

    /**
     * State codes folded into the command index: c_onoff is 0 for on and 1 for off, c_temp is
     * degrees minus 16 and is kept in 0..14 (16..30 degrees, so 8 means 24), c_wind cycles 0..3,
     * c_winddir cycles 0..4, and c_key records the last control used (0 power, 1 mode, 2
     * temperature, 3 wind speed, 4 wind direction).
     */
    private int c_onoff = 0;
    private int c_mode = 1;
    private int c_temp = 8;
    private int c_wind = 0;
    private int c_winddir = 0;
    private int c_key = 0;
    /**
     * Direction of the last temperature change, 0 for up and 1 for down; only the 14-key encoding
     * reads it.
     */
    private int temp_f = 0;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set before any getPresenter call, because onCreate and initUI use the presenter right
        // away.
        setPresenter(new NewAirConditionPrensenter());


        setContentView(R.layout.act_air);
        // Extras are read before initUI because initUI writes name and room into the header views.
        name = getIntent().getStringExtra("name");
        room = getIntent().getStringExtra("room");
        this.modelid = getIntent().getStringExtra("modelid");
        key_squency = getIntent().getStringExtra("key_squency");
        id = getIntent().getStringExtra("id");
        initUI();
        getPresenter().registerEventBus();

    }

    @Override
    public NewAirConditionPrensenter getPresenter() {
        // Narrows the base presenter to the type installed in onCreate so that callers reach its
        // air-condition methods directly.
        return (NewAirConditionPrensenter) super.getPresenter();
    }

    private void initUI() {
        ivOnline = (ImageView) findViewById(R.id.ivOnline);
        ivBack = (ImageView) findViewById(R.id.ivBack);
        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });


        meter = (TempControlView) findViewById(R.id.meter);

        tvMatch = (TextView) findViewById(R.id.tvMatch);
        tvMatch.setText(name);

        air_room_name = (TextView) findViewById(R.id.air_room_name);
        air_room_name.setText(room);
        air_learn_ll = (LinearLayout) findViewById(R.id.air_learn_ll);
        learn_tip_ll = (LinearLayout) findViewById(R.id.learn_tip_ll);
        air_learn = (TextView) findViewById(R.id.air_learn);
        air_partten_tv = (TextView) findViewById(R.id.air_partten_tv);
        wind_updown_tv = (TextView) findViewById(R.id.wind_updown_tv);
        wind_leftright_tv = (TextView) findViewById(R.id.wind_leftright_tv);
        wind_speed_tv = (TextView) findViewById(R.id.wind_speed_tv);
        air_open_tv = (TextView) findViewById(R.id.air_open_tv);
        air_close_tv = (TextView) findViewById(R.id.air_close_tv);

        // The mode label is added five times, so the first five learn models all point at it,
        // followed by the wind and power labels in order.
        textViews.add(air_partten_tv);
        textViews.add(air_partten_tv);
        textViews.add(air_partten_tv);
        textViews.add(air_partten_tv);
        textViews.add(air_partten_tv);
        textViews.add(wind_updown_tv);
        textViews.add(wind_leftright_tv);
        textViews.add(wind_speed_tv);
        textViews.add(air_open_tv);
        textViews.add(air_close_tv);

        for (TextView item : textViews) {
            LearnModel learnModel = new LearnModel();
            learnModel.setTextView(item);
            learnModel.setLearnType(0);
            learnModels.add(learnModel);
        }

        meter.setAngleRate(3);
        meter.setTemp(16, 30, 16);
        meter.setOnTempChangeListener(new TempControlView.OnTempChangeListener() {
            @Override
            public void change(int temp) {
               // Fires while the dial is moving; it only records the temperature in cold or hot
               // mode and sends nothing.
               if (current_mode == MODE_COLD || current_mode == MODE_HOT){
                   number = temp;
               }

            }
        });
        meter.setOnTempChangeCompleteListener(new TempControlView.OnTempChangeCompleteListener() {
            @Override
            public void changeComplete(int temp) {
                if (current_mode == MODE_COLD || current_mode == MODE_HOT){
                    // On release, the new offset is compared with the previous one before c_temp
                    // is overwritten. Example: at 24 degrees (c_temp 8), releasing at 22 gives 6 <
                    // 8, so temp_f is 1 and c_temp is 6. getAirIndex then sends at once, with no
                    // islearn check here.
                    temp_f = (temp - 16 < c_temp) ? 1 : 0;
                    c_temp = temp-16;
                    c_key = 2;
                    getAirIndex();
                }
            }
        });


        //如果不是我的家庭，隐藏学习功能
        if (!FamilyManager.getFamilyManager().getCurrentFamily().isMyFamily) {
            air_learn_ll.setVisibility(View.GONE);
        }

        air_learn_ll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The first tap only enters learn mode after the dialog is confirmed; a tap while
                // learning ends it, restores the label and uploads the learned keys.
                if (!islearn) {
                    new MAlertDialog.Builder(NewAirConditionActivity.this)
                            .setTitle(R.string.remind_msg)
                            .setMessage("先选择要学习的功能键，当状态变为学习中，并且遥控中心指示灯快速闪动后，再用遥控器对着红外中心按同样的功能键，直至状态变为已学习，点击完成结束本次学习。")
                            .setPositiveButton(R.string.btn_i_know, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    // Learn state changes only on the positive button; cancel
                                    // leaves learning off.
                                    islearn = true;
                                    getPresenter().showLearn();
                                    learn_tip_ll.setVisibility(View.VISIBLE);
                                    air_learn.setText("完成");
                                    addGuideView();
                                }
                            })
                            .setNegativeButton(R.string.btn_cancel, null)
                            .create().show();
                } else {
                    air_learn.setText("学习");
                    learn_tip_ll.setVisibility(View.INVISIBLE);
                    islearn = false;
                    // Learning is hidden before the learned codes are uploaded.
                    getPresenter().hideLearn();
                    getPresenter().addNewYKLearnCode();
                }
            }
        });
    }

    private void addGuideView() {
        // Shows a dashed-border guide over the mode button using the info_down3 layout; the
        // overlay intercepts touches, and its click callback does nothing.
        HighLight mHightLight = new HighLight(this)
                .setIntercept(true)
                .setShadow(false)
                .setIsNeedBorder(true)
                .setIsClickAll(true)
                .setMyBroderType(HighLight.MyType.DASH_LINE)
                .setOnClickCallback(new HighLight.OnClickCallback() {
                    @Override
                    public void onClick() {

                    }
                })
                .addHighLight(R.id.air_partten, R.layout.info_down3, new HighLight.OnPosCallback() {
                    @Override
                    public void getPos(float rightMargin, float bottomMargin, RectF rectF, HighLight.MarginInfo marginInfo) {
                        // Places the tip at half of the anchor's right edge, and raises its bottom
                        // margin by the anchor's height.
                        marginInfo.leftMargin = rectF.right/2;
                        marginInfo.bottomMargin = bottomMargin + rectF.height();
                    }
                });
        mHightLight.show();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Asks again on every resume; the result arrives through setOnline or setOffline.
        getPresenter().refreshYKOnline();
    }

    @Override
    protected void onDestroy() {
        // Unregisters before super.onDestroy so no bus event reaches the activity while it is
        // being torn down.
        getPresenter().unregisterEventBus();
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
        // Each case updates the state codes; after the switch, a command is sent only when not
        // learning. In learn mode, the power, mode and wind buttons pass their label and learn
        // index to the presenter, while the add and reduce buttons do not.
        switch (v.getId()) {
            case R.id.air_add:
                // Example: at 24 degrees, c_temp goes from 8 to 9; at 30 degrees it stays at 14.
                if (current_mode == MODE_COLD || current_mode == MODE_HOT){
                    meter.addTemp();
                    number++;
                    c_temp++;
                    if (c_temp > 14){
                        c_temp = 14;
                    }
                    c_key = 2;
                    temp_f = 0;
                } else {
                    showToast("温度只能在制冷和制热的状态下调节");
                }
                break;
            case R.id.air_close:
                // Power-off shows 16 degrees with a dashed status but keeps c_mode and c_temp, so
                // the index still carries them.
                current_mode = MODE_CLOSE;
                meter.setTemp(16);
                meter.setStatu("------");
                c_onoff = 1;
                c_key = 0;
                if (islearn) {
                    getPresenter().resolveOnclick(air_close_tv, getAirIndexLearn());
                }
                break;
            case R.id.air_open:
                // Power-on always resets to cold at 24 degrees; c_temp 8 equals 24 minus 16, and
                // wind settings are kept.
                current_mode = MODE_COLD;
                meter.setStatu(getResources().getString(R.string.air_cold));
                meter.setTemp(24);
                number = 24;
                c_mode = 1;
                c_temp = 8;
                c_onoff = 0;
                c_key = 0;
                if (islearn) {
                    getPresenter().resolveOnclick(air_open_tv, getAirIndexLearn());
                }
                break;
            case R.id.air_partten:
                // Mode cycle is close, auto, cold, dry, wind, hot, then back to auto; close is
                // left only through this button or air_open.
                switch (current_mode) {
                    case MODE_CLOSE:
                        switchMode(MODE_AUTO);
                        break;
                    case MODE_AUTO:
                        switchMode(MODE_COLD);
                        break;
                    case MODE_COLD:
                        switchMode(MODE_DRY);
                        break;
                    case MODE_DRY:
                        switchMode(MODE_WIND);
                        break;
                    case MODE_HOT:
                        switchMode(MODE_AUTO);
                        break;
                    case MODE_WIND:
                        switchMode(MODE_HOT);
                        break;
                }
                if (islearn) {
                    getPresenter().resolveOnclick(air_partten_tv, getAirIndexLearn());
                }
                break;
            case R.id.air_reduce:
                if (current_mode == MODE_COLD || current_mode == MODE_HOT){
                    meter.duceTemp();
                    number--;
                    c_temp--;
                    // Temperature is clamped at 0 (16 degrees); temp_f 1 marks a downward step for
                    // the 14-key encoding.
                    if (c_temp < 0){
                        c_temp = 0;
                    }
                    c_key = 2;
                    temp_f = 1;
                }else {
                    showToast("温度只能在制冷和制热的状态下调节");
                }

                break;
            case R.id.wind_leftright:
                // Left-right and up-down share c_winddir, so both advance the same value and wrap
                // from 4 to 0.
                c_winddir++;
                c_winddir %= 5;
                c_key = 4;
                if (islearn) {
                    getPresenter().resolveOnclick(wind_leftright_tv, getAirIndexLearn());
                }
                break;
            case R.id.wind_speed:
                // Wind speed wraps from 3 to 0.
                c_wind++;
                c_wind %= 4;
                c_key = 3;
                if (islearn) {
                    getPresenter().resolveOnclick(wind_speed_tv, getAirIndexLearn());
                }
                break;
            case R.id.wind_updown:
                c_winddir++;
                c_winddir %= 5;
                c_key = 4;
                if (islearn) {
                    getPresenter().resolveOnclick(wind_updown_tv, getAirIndexLearn());
                }

                break;
            default:
                break;
        }
        //非学习状态下发送控制指令
        if (!islearn) {
            getAirIndex();
        }
    }

    private void switchMode(int i) {
        // Choosing the current mode changes nothing, including c_key.
        if (current_mode != i) {
            switch (i) {
                case MODE_AUTO:
                    meter.setTemp(18);
                    meter.setStatu(getResources().getString(R.string.air_auto));
                    current_mode = MODE_AUTO;
                    c_mode = 0;
                    break;
                case MODE_COLD:
                    // Cold and hot show the remembered temperature, while auto, dry and wind show
                    // 18 without touching c_temp.
                    meter.setTemp(number);
                    meter.setStatu(getResources().getString(R.string.air_cold));
                    current_mode = MODE_COLD;
                    c_mode = 1;
                    break;
                case MODE_DRY:
                    meter.setTemp(18);
                    meter.setStatu(getResources().getString(R.string.air_dry));
                    current_mode = MODE_DRY;
                    c_mode = 2;
                    break;
                case MODE_HOT:
                    meter.setTemp(number);
                    meter.setStatu(getResources().getString(R.string.air_hot));
                    current_mode = MODE_HOT;
                    c_mode = 4;
                    break;
                case MODE_WIND:
                    meter.setTemp(18);
                    meter.setStatu(getResources().getString(R.string.air_wind));
                    current_mode = MODE_WIND;
                    c_mode = 3;
                    break;
            }
            c_key = 1;
        }
    }

    /**
     * Same encoding as getAirIndex, returned as text for learning instead of being logged and
     * sent.
     */
    public String getAirIndexLearn() {
        int rType = Integer.parseInt(key_squency);
        int index = 1;
        switch (rType) {
            case 14:
                switch (c_key) {
                    // In the 14-key set, each control maps to a fixed slot: power 0 or 1, mode
                    // c_mode plus 3, temperature 7 for up and 8 for down, wind speed 9..12,
                    // direction 13 onward.
                    case 0:
                        index = c_onoff;
                        break;
                    case 1:
                        index = c_mode + 3;
                        break;
                    case 2:
                        index = (temp_f == 0) ? 7 : 8;
                        break;
                    case 3:
                        index = c_wind + 9;
                        break;
                    case 4:
                        index = c_winddir + 13;
                        break;
                }
                break;
            case 3000:
                // Mixed-radix index with weights 1500, 300, 20, 5 and 1, plus 1. Example: on,
                // cold, 24 degrees, wind 0, direction 0 gives 1 + 300 + 160 = 461; the largest
                // state gives 3000.
                index += c_onoff * 1500 + c_mode * 300 + c_temp * 20 + c_wind * 5 + c_winddir;
                break;
            case 15000:
                // Like the 3000 set, but it also multiplies c_winddir by 5 and adds c_key.
                // Example: on, cold, 24 degrees after a mode change gives 1 + 1500 + 800 + 1 =
                // 2302; the largest state gives 15000.
                index += c_onoff * 7500 + c_mode * 1500 + c_temp * 100 + c_wind * 25 + c_winddir * 5 + c_key;
                break;
        }
        return index + "";
    }


    /**
     * Computes the index from the current state codes and sends it; both click paths and the dial
     * release call it.
     */
    public void getAirIndex( ) {
        int rType = Integer.parseInt(key_squency);

        Log.d("JSHouse", "getAirIndex   RType: "+rType+"  c_onoff: "+c_onoff+"  c_mode: "+c_mode+"  c_temp: "+c_temp+"  c_wind: "+c_wind+"  c_winddir: "+c_winddir+"  c_key: "+c_key);

        int index = 1;
        switch (rType) {
            case 14:
                switch (c_key) {
                    case 0:
                        index = c_onoff;
                        break;
                    case 1:
                        index = c_mode + 3;
                        break;
                    case 2:
                        index = (temp_f == 0) ? 7 : 8;
                        break;
                    case 3:
                        index = c_wind + 9;
                        break;
                    case 4:
                        index = c_winddir + 13;
                        break;
                }
                break;
            case 3000:
                index += c_onoff * 1500 + c_mode * 300 + c_temp * 20 + c_wind * 5 + c_winddir;
                break;
            case 15000:
                index += c_onoff * 7500 + c_mode * 1500 + c_temp * 100 + c_wind * 25 + c_winddir * 5 + c_key;
                break;
        }

        // The index is sent as a decimal string along with the device id and model id.
        getPresenter().sendNewAirCMD(this, id, modelid, index + "");
    }
}
