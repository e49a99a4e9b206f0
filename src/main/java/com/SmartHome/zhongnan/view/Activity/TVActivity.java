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
import com.SmartHome.zhongnan.contract.TVContract;
import com.SmartHome.zhongnan.model.LearnModel;
import com.SmartHome.zhongnan.model.manager.FamilyManager;
import com.SmartHome.zhongnan.presenter.TVPrensenter;
import com.SmartHome.zhongnan.util.YKOperator;
import com.SmartHome.zhongnan.widget.MAlertDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * 电视
 * */
public class TVActivity extends BaseActivity implements TVContract.View , View.OnClickListener{

    /**
     * 布局实例
     */
    private TextView tv_up_tv;
    /**
     * Each *_tv field below is the status label for one remote key; initView wraps it in a
     * LearnModel and onClick hands it to the presenter with the key constant.
     */
    private TextView tv_left_tv;
    private TextView tv_right_tv;
    private TextView tv_down_tv;
    private TextView tv_ok_tv;
    private TextView tv_vol_add_tv;
    private TextView tv_vol_reduce_tv;
    private TextView tv_channel_add_tv;
    private TextView tv_channel_reduce_tv;
    private TextView tv_no_vol_tv;
    private TextView tv_menu_tv;
    private TextView tv_download_tv;
    private TextView tv_back_tv;
    private TextView tv_open_tv;
    /**
     * Indicator for the remote center; setOnline and setOffline swap its drawable.
     */
    private ImageView ivOnline;
    private TextView tv_name;
    /**
     * Read from the intent only when version is "0"; code, just below, is read only otherwise, so
     * only one of the two is ever filled.
     */
    public String modelid;
    public String code;
    /**
     * Raw "version" extra; the value "0" selects the NEW_* key constants and makes finishing a
     * learn session call addNewYKLearnCode instead of EditeYKCode.
     */
    public String version;
    public String room;
    public String name;
    public String id;
    /**
     * OK key image; initView attaches this activity as its click listener, and onClick matches its
     * own id rather than an *_iv id.
     */
    private ImageView act_tv_ok;
    private TextView tvMatch;
    private TextView tv_learn;
    private LinearLayout tv_learn_ll;
    /**
     * Instruction strip shown only while learn mode is on.
     */
    private LinearLayout learn_tip_ll;
    private TextView tvbox_name;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The presenter is installed before any layout or intent work, because getPresenter casts
        // whatever BaseActivity holds and initView and registerEventBus rely on it.
        setPresenter(new TVPrensenter());
        setContentView(R.layout.act_tv);
        version = getIntent().getStringExtra("version");
        // "0".equals(version) does not throw on null: a missing version extra counts as not "0",
        // so code is read and the legacy constants are used.
        if (!"0".equals(version)){
            code = getIntent().getStringExtra("code");
        }else {
            // This is the only place isNew becomes true.
            isNew = true;
            modelid = getIntent().getStringExtra("modelid");
        }
        name = getIntent().getStringExtra("name");
        room = getIntent().getStringExtra("room");
        id = getIntent().getStringExtra("id");
        initView();
        // Registering after initView means any event that reaches the presenter already finds the
        // views and learnModels built.
        getPresenter().registerEventBus();
    }

    /**
     * One LearnModel per key label, in textViews order, each starting with learnType 0.
     */
    public  List<LearnModel> learnModels = new ArrayList<>();
    /**
     * True between confirming the instruction dialog and tapping the learn row again; it decides
     * which branch of the tv_learn_ll case runs.
     */
    public boolean islearn = false;
    /**
     * Scratch list used only by initView to build learnModels in a fixed order.
     */
    private List<TextView> textViews = new ArrayList<>();
    /**
     * Field initializers run when the activity is constructed, before onCreate, so these lists and
     * flags are ready even though they are declared below it.
     */
    boolean isNew = false;
    public void initView() {
        ivOnline = (ImageView) findViewById(R.id.ivOnline);
        tv_name = (TextView) findViewById(R.id.tv_name);
        tv_name.setText(room);
        act_tv_ok = (ImageView) findViewById(R.id.act_tv_ok);
        act_tv_ok.setOnClickListener(this);
        tvMatch = (TextView) findViewById(R.id.tvMatch);
        tvMatch.setText(name);
        tv_learn_ll = (LinearLayout) findViewById(R.id.tv_learn_ll);
        learn_tip_ll = (LinearLayout) findViewById(R.id.learn_tip_ll);
        // The learn row is hidden when the current family is not the user's own; the listener is
        // still attached, but a GONE view cannot be tapped.
        if (FamilyManager.getFamilyManager().getCurrentFamily().isMyFamily==false){
            tv_learn_ll.setVisibility(View.GONE);
        }
        tv_learn_ll.setOnClickListener(this);
        tv_up_tv = (TextView) findViewById(R.id.tv_up_tv);
        tv_left_tv = (TextView) findViewById(R.id.tv_left_tv);
        tv_right_tv = (TextView) findViewById(R.id.tv_right_tv);
        tv_down_tv = (TextView) findViewById(R.id.tv_down_tv);
        tv_ok_tv = (TextView) findViewById(R.id.tv_ok_tv);
        tv_vol_add_tv = (TextView) findViewById(R.id.tv_vol_add_tv);
        tv_vol_reduce_tv = (TextView) findViewById(R.id.tv_vol_reduce_tv);
        tv_channel_add_tv = (TextView) findViewById(R.id.tv_channel_add_tv);
        tv_channel_reduce_tv = (TextView) findViewById(R.id.tv_channel_reduce_tv);
        tv_no_vol_tv = (TextView) findViewById(R.id.tv_no_vol_tv);
        tv_menu_tv = (TextView) findViewById(R.id.tv_menu_tv);
        tv_download_tv = (TextView) findViewById(R.id.tv_download_tv);
        tv_back_tv = (TextView) findViewById(R.id.tv_back_tv);
        tv_open_tv = (TextView) findViewById(R.id.tv_open_tv);
        tv_learn = (TextView) findViewById(R.id.tv_learn);
        // Fourteen labels; the order here fixes the order of learnModels.
        textViews.add(tv_up_tv);
        textViews.add(tv_left_tv);
        textViews.add(tv_right_tv);
        textViews.add(tv_down_tv);
        textViews.add(tv_ok_tv);
        textViews.add(tv_vol_add_tv);
        textViews.add(tv_vol_reduce_tv);
        textViews.add(tv_channel_add_tv);
        textViews.add(tv_channel_reduce_tv);
        textViews.add(tv_no_vol_tv);
        textViews.add(tv_menu_tv);
        textViews.add(tv_download_tv);
        textViews.add(tv_back_tv);
        textViews.add(tv_open_tv);

        for (TextView t : textViews){
            LearnModel model = new LearnModel();
            model.setTextView(t);
            model.setLearnType(0);
            learnModels.add(model);
        }
    }

    @Override
    public TVPrensenter getPresenter() {
        // Narrows BaseActivity's presenter to TVPrensenter; the cast holds because onCreate
        // installs one.
        return (TVPrensenter) super.getPresenter();
    }


    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so returning from another screen re-queries the remote center; the
        // answer comes back through setOnline or setOffline.
        getPresenter().refreshYKOnline();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.tv_learn_ll:
                // The first tap only shows instructions; learn mode starts when the positive
                // button is pressed, and cancelling leaves islearn false.
                if (!islearn) {
                    // The message tells the user to pick a key, wait for the status "learning" and
                    // a fast-blinking indicator, then press the same key on the physical remote
                    // aimed at the IR center until the status shows "learned", and tap done.
                    new MAlertDialog.Builder(this).setTitle(R.string.remind_msg).setMessage("先选择要学习的功能键，当状态变为学习中，并且遥控中心指示灯快速闪动后，再用遥控器对着红外中心按同样的功能键，直至状态变为已学习，点击完成结束本次学习。").setPositiveButton(R.string.btn_i_know, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            islearn = true;
                            getPresenter().showLearn();
                            // The row now reads "完成" (done), so the next tap takes the else
                            // branch.
                            tv_learn.setText("完成");
                            learn_tip_ll.setVisibility(View.VISIBLE);
                        }
                    }).setNegativeButton(R.string.btn_cancel, null).create().show();
                }else {
                    // The second tap ends learning: the label returns to "学习" (learn), the tip
                    // becomes INVISIBLE (its space is kept), and hideLearn runs before the learned
                    // codes are saved.
                    tv_learn.setText("学习");
                    learn_tip_ll.setVisibility(View.INVISIBLE);
                    islearn =false;
                    getPresenter().hideLearn();
                    // Version "0" remotes save through addNewYKLearnCode; all other versions go
                    // through EditeYKCode.
                    if ("0".equals(version)){
                        getPresenter().addNewYKLearnCode();
                    }else {
                        getPresenter().EditeYKCode();
                    }
                }
                break;
            case R.id.tv_up_iv:
                // isNew picks the constant set: with version "0" the up key sends NEW_UP, and with
                // version "1" or no version it sends UP.
                getPresenter().resolveOnclick(tv_up_tv,isNew?YKOperator.getYkOperator().NEW_UP:YKOperator.getYkOperator().UP);
                break;
            case R.id.tv_left_iv:
                getPresenter().resolveOnclick(tv_left_tv,isNew?YKOperator.getYkOperator().NEW_LEFT:YKOperator.getYkOperator().LEFT);
                break;
            case R.id.tv_right_iv:
                getPresenter().resolveOnclick(tv_right_tv,isNew?YKOperator.getYkOperator().NEW_RIGHT:YKOperator.getYkOperator().RIGHT);
                break;
            case R.id.tv_down_iv:
                getPresenter().resolveOnclick(tv_down_tv,isNew?YKOperator.getYkOperator().NEW_DOWN:YKOperator.getYkOperator().DOWN);
                break;
            // The OK case uses the image id act_tv_ok, but it passes the tv_ok_tv label.
            case R.id.act_tv_ok :
                getPresenter().resolveOnclick(tv_ok_tv,isNew?YKOperator.getYkOperator().NEW_OK:YKOperator.getYkOperator().OK);
                break;
            case R.id.tv_vol_add:
                getPresenter().resolveOnclick(tv_vol_add_tv,isNew?YKOperator.getYkOperator().NEW_VOL_UP:YKOperator.getYkOperator().VOL_UP);
                break;
            case R.id.tv_vol_reduce:
                getPresenter().resolveOnclick(tv_vol_reduce_tv,isNew?YKOperator.getYkOperator().NEW_VOL_DOWN:YKOperator.getYkOperator().VOL_DOWN);
                break;
            case R.id.tv_channel_add:
                getPresenter().resolveOnclick(tv_channel_add_tv,isNew?YKOperator.getYkOperator().NEW_CH_UP:YKOperator.getYkOperator().CH_UP);
                break;
            case R.id.tv_channel_reduce:
                getPresenter().resolveOnclick(tv_channel_reduce_tv,isNew?YKOperator.getYkOperator().NEW_CH_DOWN:YKOperator.getYkOperator().CH_DOWN);
                break;
            case R.id.tv_no_vol_iv:
                getPresenter().resolveOnclick(tv_no_vol_tv,isNew?YKOperator.getYkOperator().NEW_MUTE:YKOperator.getYkOperator().MUTE);
                break;
            case R.id.tv_menu_iv:
                getPresenter().resolveOnclick(tv_menu_tv,isNew?YKOperator.getYkOperator().NEW_MENU:YKOperator.getYkOperator().MENU);
                break;
            case R.id.tv_download_iv:
                // The download label is paired with the SIGNAL constants.
                getPresenter().resolveOnclick(tv_download_tv,isNew?YKOperator.getYkOperator().NEW_SIGNAL:YKOperator.getYkOperator().SIGNAL);
                break;
            case R.id.tv_back_iv:
                // Back sends RECALL in the legacy set but NEW_BACK in the new set.
                getPresenter().resolveOnclick(tv_back_tv,isNew?YKOperator.getYkOperator().NEW_BACK:YKOperator.getYkOperator().RECALL);
                break;
            case R.id.tv_open_rl:
                getPresenter().resolveOnclick(tv_open_tv,isNew?YKOperator.getYkOperator().NEW_POWER:YKOperator.getYkOperator().POWER);
                break;
            // The back arrow closes the screen without saving any learn session that is in
            // progress.
            case R.id.ivBack:
                finish();
                break;
        }

    }

    @Override
    public void setOnline() {
        // Presenter callback; it sets the online drawable and shows the toast "遥控中心上线" (remote
        // center online).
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
        // Unregistering before super.onDestroy stops the presenter's event delivery before the
        // activity is torn down.
        getPresenter().unregisterEventBus();
        super.onDestroy();

    }
}
