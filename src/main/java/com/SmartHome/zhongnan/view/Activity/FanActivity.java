/*
 * Shows a fan's remote-control keys, sends their key codes through FanPrensenter, and lets the
 * owner of the current family teach the remote-control centre new codes. The version extra picks
 * between the new-fan and old-fan layouts. That choice (isNew and version) decides which
 * YKOperator code each key sends and which presenter save call ends a learning session. initView
 * pairs each key label with a LearnModel in learnModels, and islearn tracks whether learning mode
 * is on. The presenter's event-bus registration spans onCreate to onDestroy, and onResume
 * refreshes the centre's online state.
 */
package com.SmartHome.zhongnan.view.Activity;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.SmartHome.zhongnan.BaseActivity;
import com.SmartHome.zhongnan.R;
import com.SmartHome.zhongnan.contract.FanContract;
import com.SmartHome.zhongnan.model.LearnModel;
import com.SmartHome.zhongnan.model.manager.FamilyManager;
import com.SmartHome.zhongnan.presenter.FanPrensenter;
import com.SmartHome.zhongnan.util.YKOperator;
import com.SmartHome.zhongnan.widget.MAlertDialog;

import java.util.ArrayList;
import java.util.List;

public class FanActivity extends BaseActivity implements FanContract.View,View.OnClickListener{
    private ImageView ivOnline;
    private TextView fan_name;
    private TextView fan_flz_tv;
    private TextView fan_speed_tv;
    private TextView fan_yaw_tv;
    private TextView fan_light_tv;
    private TextView fan_open_tv;
    private TextView fan_close_tv;
    private TextView fan_learn;
    private LinearLayout fan_learn_ll;
    private LinearLayout learn_tip_ll;
    private TextView tvMatch;
    /**
     * These fields come from intent extras read in onCreate. room is shown in fan_name and name in
     * tvMatch.
     */
    public String name;
    public String room;
    public String id;
    //当前指令码
    public String code;
    //指令集
    public String version;
    public String modelid;
    //是否是新风扇
    boolean isNew=false;
    /**
     * True from confirming the learn instructions until the learn button is tapped again.
     */
    public boolean islearn=false;
    private List<TextView> textViews=new ArrayList<>();
    public List<LearnModel> learnModels=new ArrayList<>();
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setPresenter(new FanPrensenter());
        version=getIntent().getStringExtra("version");
        // Only the exact string "0" selects the new-fan layout and reads modelid. Any other value,
        // including a missing extra (null), selects the old layout and reads code.
        if(!"0".equals(version)){
            setContentView(R.layout.act_fan);
            code=getIntent().getStringExtra("code");
        }else{
            setContentView(R.layout.act_new_fan);
            isNew=true;
            modelid=getIntent().getStringExtra("modelid");
        }
        name=getIntent().getStringExtra("name");
        room=getIntent().getStringExtra("room");
        id=getIntent().getStringExtra("id");
        initView();
        getPresenter().registerEventBus();
    }
    public void initView(){
        ivOnline= (ImageView) findViewById(R.id.ivOnline);
        fan_name= (TextView) findViewById(R.id.fan_name);
        fan_name.setText(room);

        fan_flz_tv= (TextView) findViewById(R.id.fan_flz_tv);
        fan_speed_tv= (TextView) findViewById(R.id.fan_speed_tv);
        fan_yaw_tv= (TextView) findViewById(R.id.fan_yaw_tv);

        fan_light_tv= (TextView) findViewById(R.id.fan_light_tv);
        fan_open_tv= (TextView) findViewById(R.id.fan_open_tv);
        fan_close_tv= (TextView) findViewById(R.id.fan_close_tv);
        fan_learn= (TextView) findViewById(R.id.fan_learn);
        fan_learn_ll= (LinearLayout) findViewById(R.id.fan_learn_ll);
        learn_tip_ll= (LinearLayout) findViewById(R.id.learn_tip_ll);
        tvMatch= (TextView) findViewById(R.id.tvMatch);
        tvMatch.setText(name);
        // The learn controls are hidden when the current family is not the user's own.
        if(!FamilyManager.getFamilyManager().getCurrentFamily().isMyFamily){
            fan_learn_ll.setVisibility(View.GONE);
        }
        fan_learn.setOnClickListener(this);
        textViews.add(fan_flz_tv);
        textViews.add(fan_speed_tv);
        textViews.add(fan_yaw_tv);
        textViews.add(fan_light_tv);
        textViews.add(fan_open_tv);
        // Old fans get six labels and new fans five, because the close label is added only for the
        // old layout. learnModels mirrors this list in the same order, each entry with learnType
        // 0.
        if(!isNew){
            textViews.add(fan_close_tv);
        }
        for(TextView textView:textViews){
            LearnModel learnModel=new LearnModel();
            learnModel.setTextView(textView);
            learnModel.setLearnType(0);
            learnModels.add(learnModel);
        }
    }

    @Override
    public FanPrensenter getPresenter() {
        return (FanPrensenter) super.getPresenter();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every return to the foreground, so the online indicator is refreshed without
        // recreating the activity.
        getPresenter().refreshYKOnline();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            //负离子
            case R.id.fan_flz_iv:
                // Each key passes its label view and a code chosen by isNew from YKOperator's
                // new-fan or old-fan set.
                getPresenter().resolveOnclick(fan_flz_tv,isNew?YKOperator.getYkOperator().NEW_FAN_Wind:YKOperator.getYkOperator().FAN_ANION);
                break;
            //风速
            case R.id.fan_speed_iv:
                getPresenter().resolveOnclick(fan_speed_tv,isNew?YKOperator.getYkOperator().NEW_FAN_SPEED:YKOperator.getYkOperator().FAN_SPEED);
                break;
            //左右摆风
            case R.id.fan_yaw_iv:
                getPresenter().resolveOnclick(fan_yaw_tv,isNew?YKOperator.getYkOperator().NEW_FAN_WAVE:YKOperator.getYkOperator().FAN_WAVE);
                break;
            //台灯
            case R.id.fan_light_iv:
                getPresenter().resolveOnclick(fan_light_tv,isNew?YKOperator.getYkOperator().NEW_FAN_TIME:YKOperator.getYkOperator().FAN_LAMP);
                break;
            //电源+
            case R.id.fan_open_rl:
                getPresenter().resolveOnclick(fan_open_tv,isNew?YKOperator.getYkOperator().NEW_POWER:YKOperator.getYkOperator().POWER);
                break;
            //电源-
            case R.id.fan_close_rl:
                getPresenter().resolveOnclick(fan_close_tv,isNew?YKOperator.getYkOperator().NEW_FAN_Wind:YKOperator.getYkOperator().POWEROFF);
                break;
            case R.id.fan_learn:
                if(!islearn){
                    // Learn mode starts only after the instruction dialog's confirm button.
                    // Cancelling leaves islearn false and changes nothing.
                    new MAlertDialog.Builder(this).setTitle(R.string.remind_msg).setMessage("先选择要学习的功能键，当状态变为学习中，并且遥控中心指示灯快速闪动后，再用遥控器对着红外中心按同样的功能键，直至状态变为已学习，点击完成结束本次学习。").setPositiveButton(R.string.btn_i_know, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            dialogInterface.dismiss();
                            islearn=true;
                            getPresenter().showLearn();
                            learn_tip_ll.setVisibility(View.VISIBLE);
                            fan_learn.setText("完成");
                        }
                    }).setNegativeButton(R.string.btn_cancel,null).create().show();
                }else {
                    // Leaving learn mode resets the label, tip and flag before hiding the learn
                    // state and saving. Version "0" adds new learned codes; any other version
                    // edits the existing ones.
                    fan_learn.setText("学习");
                    learn_tip_ll.setVisibility(View.INVISIBLE);
                    islearn=false;
                    getPresenter().hideLearn();
                    if("0".equals(version)){
                        getPresenter().addNewYKLearnCode();
                    }else {
                        getPresenter().EditeYKCode();
                    }
                }
                break;
            case R.id.ivBack:
                finish();
                break;
            default:
                break;
        }
    }


    @Override
    public void setOnline() {
        // Swaps the status dot's drawable and shows a toast; setOffline does the same with the
        // offline drawable.
        ivOnline.setImageResource(R.drawable.shape_online);
        showToast("遥控中心上线");
    }

    @Override
    public void setOffline() {
        ivOnline.setImageResource(R.drawable.shape_offline);
        showToast("遥控中心离线");
    }
    @Override
    protected void onDestroy() {
        // Unregisters before super.onDestroy, pairing with the registration made in onCreate.
        getPresenter().unregisterEventBus();
        super.onDestroy();
    }
}
