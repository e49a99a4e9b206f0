/*
 * Drives an infrared set-top box remote screen in the same way as the TV screen. It reads the
 * remote's identity from the launching intent, shows its room and name, and forwards each key tap
 * to a TVBoxPrensenter with that key's status label and a YKOperator key constant. The "version"
 * extra chooses between NEW_* constants with modelid (value "0") and the older constants with code
 * (any other value). The key set is smaller: there is no OK key and no signal key, and back maps
 * to EXIT. The learn toggle and the event-bus and online-state lifecycle match the TV screen.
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
import com.SmartHome.zhongnan.contract.TVBoxContract;
import com.SmartHome.zhongnan.model.LearnModel;
import com.SmartHome.zhongnan.model.manager.FamilyManager;
import com.SmartHome.zhongnan.presenter.TVBoxPrensenter;
import com.SmartHome.zhongnan.util.YKOperator;
import com.SmartHome.zhongnan.widget.MAlertDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * 机顶盒
 */
public class TVBoxActivity extends BaseActivity implements TVBoxContract.View , View.OnClickListener{

    /**
     * 布局实例
     */
    private TextView tv_box_up_tv;
    /**
     * Status labels for the twelve box keys; each is paired with a LearnModel in initView and
     * passed to the presenter on a tap.
     */
    private TextView tv_box_left_tv;
    private TextView tv_box_right_tv;
    private TextView tv_box_down_tv;
    private TextView tv_box_vol_add_tv;
    private TextView tv_box_vol_reduce_tv;
    private TextView tv_box_channel_add_tv;
    private TextView tv_box_channel_reduce_tv;
    private TextView tv_box_no_vol_tv;
    private TextView tv_box_menu_tv;
    private TextView tv_box_back_tv;
    private TextView tv_box_open_tv;
    private ImageView ivOnline;
    private TextView tvbox_name;
    /**
     * Filled only when version is "0"; code is filled only when it is not.
     */
    public String modelid;
    public String code;
    /**
     * Raw "version" extra; "0" selects the NEW_* constants and the addNewYKLearnCode save path.
     */
    public String version;
    public String room;
    public String name;
    public String id;
    private TextView tvMatch;
    private LinearLayout tv_box_learn_ll;
    /**
     * Instruction strip made visible while learning and INVISIBLE afterwards.
     */
    private LinearLayout learn_tip_ll;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Installed first so that the cast in getPresenter, initView and registerEventBus all find
        // a TVBoxPrensenter.
        setPresenter(new TVBoxPrensenter());
        setContentView(R.layout.act_tv_box);
        version = getIntent().getStringExtra("version");
        // A null or missing version is not "0", so it takes the code branch with the legacy
        // constants.
        if (!"0".equals(version)){
            code = getIntent().getStringExtra("code");
        }else {
            isNew = true;
            modelid = getIntent().getStringExtra("modelid");
        }
        name = getIntent().getStringExtra("name");
        room = getIntent().getStringExtra("room");
        id = getIntent().getStringExtra("id");
        initView();
        // Registration comes after initView so events reaching the presenter find the views and
        // learnModels ready.
        getPresenter().registerEventBus();
    }

    public void initView() {
        ivOnline = (ImageView) findViewById(R.id.ivOnline);
        tvbox_name = (TextView) findViewById(R.id.tv_box_name);
        tvbox_name.setText(room);
        tvMatch = (TextView) findViewById(R.id.tvMatch);
        tvMatch.setText(name);
        tv_box_learn_ll = (LinearLayout) findViewById(R.id.tv_box_learn_ll);
        learn_tip_ll = (LinearLayout) findViewById(R.id.learn_tip_ll);
        // Only the user's own family sees the learn row; otherwise it is GONE and cannot be
        // tapped.
        if (FamilyManager.getFamilyManager().getCurrentFamily().isMyFamily==false){
            tv_box_learn_ll.setVisibility(View.GONE);
        }
        tv_box_learn_ll.setOnClickListener(this);
        tv_box_up_tv = (TextView) findViewById(R.id.tv_box_up_tv);
        tv_box_left_tv = (TextView) findViewById(R.id.tv_box_left_tv);
        tv_box_right_tv = (TextView) findViewById(R.id.tv_box_right_tv);
        tv_box_down_tv = (TextView) findViewById(R.id.tv_box_down_tv);
        tv_box_vol_add_tv = (TextView) findViewById(R.id.tv_box_vol_add_tv);
        tv_box_vol_reduce_tv = (TextView) findViewById(R.id.tv_box_vol_reduce_tv);
        tv_box_channel_add_tv = (TextView) findViewById(R.id.tv_box_channel_add_tv);
        tv_box_channel_reduce_tv = (TextView) findViewById(R.id.tv_box_channel_reduce_tv);
        tv_box_no_vol_tv = (TextView) findViewById(R.id.tv_box_no_vol_tv);
        tv_box_menu_tv = (TextView) findViewById(R.id.tv_box_menu_tv);
        tv_box_back_tv = (TextView) findViewById(R.id.tv_box_back_tv);
        tv_box_open_tv = (TextView) findViewById(R.id.tv_box_open_tv);
        // tv_box_learn is declared further down, but field declaration order does not matter for
        // use inside a method.
        tv_box_learn = (TextView) findViewById(R.id.tv_box_learn);
        // The order of these twelve labels sets the order of learnModels.
        textViews.add(tv_box_up_tv);
        textViews.add(tv_box_left_tv);
        textViews.add(tv_box_right_tv);
        textViews.add(tv_box_down_tv);
        textViews.add(tv_box_vol_add_tv);
        textViews.add(tv_box_vol_reduce_tv);
        textViews.add(tv_box_channel_add_tv);
        textViews.add(tv_box_channel_reduce_tv);
        textViews.add(tv_box_no_vol_tv);
        textViews.add(tv_box_menu_tv);
        textViews.add(tv_box_back_tv);
        textViews.add(tv_box_open_tv);

        // Each key starts with learnType 0.
        for (TextView t : textViews){
            LearnModel model = new LearnModel();
            model.setTextView(t);
            model.setLearnType(0);
            learnModels.add(model);
        }
    }

    @Override
    public TVBoxPrensenter getPresenter() {
        // The cast is valid because onCreate installs a TVBoxPrensenter.
        return (TVBoxPrensenter) super.getPresenter();
    }

    /**
     * Built at construction time, before onCreate, although they are declared after the methods
     * that use them.
     */
    public  List<LearnModel> learnModels = new ArrayList<>();
    public boolean islearn = false;
    private List<TextView> textViews = new ArrayList<>();
    private TextView tv_box_learn;
    /**
     * True only when version is "0"; it selects NEW_* constants in onClick.
     */
    boolean isNew = false;

    @Override
    public void onResume() {
        super.onResume();
        // Re-queries the remote center on each resume; the presenter replies through setOnline or
        // setOffline.
        getPresenter().refreshYKOnline();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.tv_box_learn_ll:
                // A tap outside learn mode asks for confirmation first; only the positive button
                // sets islearn and calls showLearn.
                if (!islearn) {
                    new MAlertDialog.Builder(this).setTitle(R.string.remind_msg).setMessage("先选择要学习的功能键，当状态变为学习中，并且遥控中心指示灯快速闪动后，再用遥控器对着红外中心按同样的功能键，直至状态变为已学习，点击完成结束本次学习。").setPositiveButton(R.string.btn_i_know, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            islearn = true;
                            getPresenter().showLearn();
                            // Changing the label to "完成" (done) signals that the next tap ends the
                            // session.
                            tv_box_learn.setText("完成");
                            learn_tip_ll.setVisibility(View.VISIBLE);
                        }
                    }).setNegativeButton(R.string.btn_cancel, null).create().show();
                }else {
                    // Ending a session restores the label "学习" (learn), hides the tip, and calls
                    // hideLearn before the learned codes are saved.
                    tv_box_learn.setText("学习");
                    learn_tip_ll.setVisibility(View.INVISIBLE);
                    islearn =false;
                    getPresenter().hideLearn();
                    // Version "0" remotes save as a new learned code; other versions save through
                    // EditeYKCode.
                    if ("0".equals(version)){
                        getPresenter().addNewYKLearnCode();
                    }else {
                        getPresenter().EditeYKCode();
                    }
                }
                break;
            case R.id.tv_box_up_iv:
                // For example, with version "0" the up key sends NEW_UP, and otherwise it sends
                // UP.
                getPresenter().resolveOnclick(tv_box_up_tv,isNew?YKOperator.getYkOperator().NEW_UP:YKOperator.getYkOperator().UP);
                break;
            case R.id.tv_box_left_iv:
                getPresenter().resolveOnclick(tv_box_left_tv,isNew?YKOperator.getYkOperator().NEW_LEFT:YKOperator.getYkOperator().LEFT);
                break;
            case R.id.tv_box_right_iv:
                getPresenter().resolveOnclick(tv_box_right_tv,isNew?YKOperator.getYkOperator().NEW_RIGHT:YKOperator.getYkOperator().RIGHT);
                break;
            case R.id.tv_box_down_iv:
                getPresenter().resolveOnclick(tv_box_down_tv,isNew?YKOperator.getYkOperator().NEW_DOWN:YKOperator.getYkOperator().DOWN);
                break;
            case R.id.tv_box_vol_add:
                getPresenter().resolveOnclick(tv_box_vol_add_tv,isNew?YKOperator.getYkOperator().NEW_VOL_UP:YKOperator.getYkOperator().VOL_UP);
                break;
            case R.id.tv_box_vol_reduce:
                getPresenter().resolveOnclick(tv_box_vol_reduce_tv,isNew?YKOperator.getYkOperator().NEW_VOL_DOWN:YKOperator.getYkOperator().VOL_DOWN);
                break;
            case R.id.tv_box_channel_add:
                getPresenter().resolveOnclick(tv_box_channel_add_tv,isNew?YKOperator.getYkOperator().NEW_CH_UP:YKOperator.getYkOperator().CH_UP);
                break;
            case R.id.tv_box_channel_reduce:
                getPresenter().resolveOnclick(tv_box_channel_reduce_tv,isNew?YKOperator.getYkOperator().NEW_CH_DOWN:YKOperator.getYkOperator().CH_DOWN);
                break;
            case R.id.tv_box_no_vol_iv:
                getPresenter().resolveOnclick(tv_box_no_vol_tv,isNew?YKOperator.getYkOperator().NEW_MUTE:YKOperator.getYkOperator().MUTE);
                break;
            case R.id.tv_box_menu_iv:
                getPresenter().resolveOnclick(tv_box_menu_tv,isNew?YKOperator.getYkOperator().NEW_MENU:YKOperator.getYkOperator().MENU);
                break;
            case R.id.tv_box_back_iv:
                // Unlike the TV screen, the legacy back constant here is EXIT, not RECALL.
                getPresenter().resolveOnclick(tv_box_back_tv,isNew?YKOperator.getYkOperator().NEW_BACK:YKOperator.getYkOperator().EXIT);
                break;
            case R.id.tv_box_open_rl:
                getPresenter().resolveOnclick(tv_box_open_tv,isNew?YKOperator.getYkOperator().NEW_POWER:YKOperator.getYkOperator().POWER);
                break;
            // Closes the screen without running the learn save branch.
            case R.id.ivBack:
                finish();
                break;
        }

    }

    @Override
    public void setOnline() {
        // Called by the presenter; sets the online drawable and shows "遥控中心上线" (remote center
        // online).
        ivOnline.setImageResource(R.drawable.shape_online);
        showToast("遥控中心上线");
    }

    @Override
    public void setOffline() {
        // Sets the offline drawable and shows "遥控中心离线" (remote center offline).
        ivOnline.setImageResource(R.drawable.shape_offline);
        showToast("遥控中心离线");
    }

    @Override
    protected void onDestroy() {
        // Unregisters before super.onDestroy so no event arrives during teardown.
        getPresenter().unregisterEventBus();
        super.onDestroy();

    }

}
