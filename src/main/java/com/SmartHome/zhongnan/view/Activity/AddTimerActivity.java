/*
 * Screen for creating a timer: the user sets a time on a picker and ticks weekdays, and Save
 * passes both to the presenter's addTimer as strings. getTime gives a zero-padded HH:MM string.
 * getRepeat gives a seven-character 0/1 mask built by appending one digit per checkbox.
 */
package com.SmartHome.zhongnan.view.Activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;
import android.widget.TimePicker;

import com.SmartHome.zhongnan.BaseActivity;
import com.SmartHome.zhongnan.R;
import com.SmartHome.zhongnan.contract.AddTimerContract;
import com.SmartHome.zhongnan.presenter.AddTimerPresenter;

public class AddTimerActivity extends BaseActivity implements AddTimerContract.View,View.OnClickListener {
    private TimePicker timePicker;
    private CheckBox cbSun;
    private CheckBox cbMon;
    private CheckBox cbTus;
    private CheckBox cbWed;
    private CheckBox cbThu;
    private CheckBox cbFri;
    private CheckBox cbSat;
    private TextView tvAddTimer;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setPresenter(new AddTimerPresenter());
        setContentView(R.layout.activity_add_timer);
        initUI();
        getPresenter().getIntent();
    }

    public AddTimerPresenter getPresenter() {
        return (AddTimerPresenter) super.getPresenter();
    }

    private void initUI() {
        timePicker= (TimePicker) findViewById(R.id.tpTimer);
        cbSun= (CheckBox) findViewById(R.id.cbSun);
        cbMon= (CheckBox) findViewById(R.id.cbMon);
        cbTus= (CheckBox) findViewById(R.id.cbTus);
        cbWed= (CheckBox) findViewById(R.id.cbWed);
        cbThu= (CheckBox) findViewById(R.id.cbThu);
        cbFri= (CheckBox) findViewById(R.id.cbFri);
        cbSat= (CheckBox) findViewById(R.id.cbSat);
        tvAddTimer= (TextView) findViewById(R.id.tvAddTimer);
    }
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.ivBack:
                finish();
                break;
            case R.id.btnSave:
                // The picker and checkboxes are read at the moment Save is pressed, not when they
                // change.
                getPresenter().addTimer(getTime(),getRepeat());
                break;
        }
    }
    /**
     * Returns days with one digit appended: "1" when ischeck is true, otherwise "0"; the caller
     * must keep the returned string, since Java strings are immutable.
     */
    private String constractDays(String days, boolean ischeck) {
        String str=days;
        if(ischeck){
            str+="1";
        }else {
            str+="0";
        }
        return str;
    }

    /**
     * Pads single-digit values with a leading zero, so hour 9 and minute 5 give "09:05" while 14
     * and 30 give "14:30".
     */
    public String getTime() {
        String hour=""+timePicker.getCurrentHour();
        if(hour.length()==1){
            hour="0"+hour;
        }
        String minute=""+timePicker.getCurrentMinute();
        if(minute.length()==1){
            minute="0"+minute;
        }
        return  hour+":"+minute;
    }

    @Override
    public String getRepeat() {
        // Digits are appended from Sunday through Saturday, so the result is always seven
        // characters; with only Monday and Friday ticked it is "0100010".
        String repeat="";
        repeat=constractDays(repeat,cbSun.isChecked());
        repeat=constractDays(repeat,cbMon.isChecked());
        repeat=constractDays(repeat,cbTus.isChecked());
        repeat=constractDays(repeat,cbWed.isChecked());
        repeat=constractDays(repeat,cbThu.isChecked());
        repeat=constractDays(repeat,cbFri.isChecked());
        repeat=constractDays(repeat,cbSat.isChecked());
        return repeat;
    }

    @Override
    public void setTimerTitle(String name) {
        tvAddTimer.setText(name);
    }
}
