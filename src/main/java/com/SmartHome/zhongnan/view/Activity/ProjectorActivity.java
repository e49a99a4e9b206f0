/*
 * Shows an infrared remote control for a projector and forwards each key press to
 * ProjectorPrensenter. onCreate reads the version from the intent: "0" marks a new-style device
 * identified by modelid and selects the NEW_ key constants, while any other value carries a code
 * and uses the older constants. Every key click passes its label view and a YKOperator constant to
 * resolveOnclick. A learn mode, entered after a confirmation dialog, calls showLearn; leaving it
 * calls hideLearn and then saves the learned keys, either as a new code or as an edit of the
 * existing one. The online state of the remote hub is refreshed on every resume and shown through
 * the setOnline and setOffline callbacks, and the EventBus registration made in onCreate is
 * removed in onDestroy.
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
import com.SmartHome.zhongnan.contract.ProjectorContract;
import com.SmartHome.zhongnan.model.LearnModel;
import com.SmartHome.zhongnan.model.manager.FamilyManager;
import com.SmartHome.zhongnan.presenter.ProjectorPrensenter;
import com.SmartHome.zhongnan.util.YKOperator;
import com.SmartHome.zhongnan.widget.MAlertDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * Acts as the view of the ProjectorContract and as the click handler for every control.
 */
public class ProjectorActivity extends BaseActivity implements ProjectorContract.View, View.OnClickListener {
    private ImageView ivOnline;
    private TextView projector_up_tv;
    private TextView projector_left_tv;
    private TextView projector_right_tv;
    private TextView projector_down_tv;
    private TextView projector_vol_add_tv;
    private TextView projector_vol_reduce_tv;
    private TextView projector_frame_add_tv;
    private TextView projector_frame_reduce_tv;
    private TextView projector_no_vol_tv;
    private TextView projector_menu_tv;
    private TextView projector_download_tv;
    private TextView projector_open_tv;
    private TextView projector_learn;
    private LinearLayout learn_tip_ll;
    private ImageView projector_open_rl;
    /**
     * Set only when version is "0"; it selects the NEW_ key constants and the single power toggle.
     */
    boolean isNew = false;
    /**
     * Only one of code and modelid is filled: code when version is not "0", modelid when it is;
     * the other stays null.
     */
    public String modelid, version, code, name, room, id;
    private TextView projector_name;
    private TextView tvMatch;
    private LinearLayout projector_learn_ll;
    /**
     * Public and flipped only by the learn button, true while learn mode is shown.
     */
    public boolean islearn = false;
    /**
     * Holds the twelve key labels in a fixed order, and learnModels gets one entry per label in
     * that same order.
     */
    private List<TextView> textViews = new ArrayList<>();
    public List<LearnModel> learnModels = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setPresenter(new ProjectorPrensenter());
        setContentView(R.layout.act_projector);
        version = getIntent().getStringExtra("version");
        // The null-safe comparison means a missing version goes to the code branch, like any value
        // other than "0".
        if (!"0".equals(version)) {
            code = getIntent().getStringExtra("code");
        } else {
            isNew = true;
            modelid = getIntent().getStringExtra("modelid");
        }
        name = getIntent().getStringExtra("name");
        room = getIntent().getStringExtra("room");
        id = getIntent().getStringExtra("id");
        initView();
        // Registration comes after initView, so events handled by the presenter find the views
        // already bound.
        getPresenter().registerEventBus();


    }

    public void initView() {
        ivOnline = (ImageView) findViewById(R.id.ivOnline);
        projector_open_rl = (ImageView) findViewById(R.id.projector_open_rl);
        projector_name = (TextView) findViewById(R.id.projector_name);
        // The room is shown as the screen title and the device name in tvMatch.
        projector_name.setText(room);
        tvMatch = (TextView) findViewById(R.id.tvMatch);
        tvMatch.setText(name);
        projector_learn_ll = (LinearLayout) findViewById(R.id.projector_learn_ll);
        learn_tip_ll = (LinearLayout) findViewById(R.id.learn_tip_ll);
        if (!FamilyManager.getFamilyManager().getCurrentFamily().isMyFamily) {//非我的空间隐藏学习
            projector_learn_ll.setVisibility(View.GONE);
        }
        projector_learn_ll.setOnClickListener(this);
        projector_up_tv = (TextView) findViewById(R.id.projector_up_tv);
        projector_left_tv = (TextView) findViewById(R.id.projector_left_tv);
        projector_right_tv = (TextView) findViewById(R.id.projector_right_tv);
        projector_down_tv = (TextView) findViewById(R.id.projector_down_tv);
        projector_vol_add_tv = (TextView) findViewById(R.id.projector_vol_add_tv);
        projector_vol_reduce_tv = (TextView) findViewById(R.id.projector_vol_reduce_tv);
        projector_frame_add_tv = (TextView) findViewById(R.id.projector_frame_add_tv);
        projector_frame_reduce_tv = (TextView) findViewById(R.id.projector_frame_reduce_tv);
        projector_no_vol_tv = (TextView) findViewById(R.id.projector_no_vol_tv);
        projector_menu_tv = (TextView) findViewById(R.id.projector_menu_tv);
        projector_download_tv = (TextView) findViewById(R.id.projector_download_tv);
        projector_open_tv = (TextView) findViewById(R.id.projector_open_tv);
        projector_learn = (TextView) findViewById(R.id.projector_learn);
        textViews.add(projector_up_tv);
        textViews.add(projector_left_tv);
        textViews.add(projector_right_tv);
        textViews.add(projector_down_tv);
        textViews.add(projector_vol_add_tv);
        textViews.add(projector_vol_reduce_tv);
        textViews.add(projector_frame_add_tv);
        textViews.add(projector_frame_reduce_tv);
        textViews.add(projector_no_vol_tv);
        textViews.add(projector_menu_tv);
        textViews.add(projector_download_tv);
        textViews.add(projector_open_tv);
        // Each of the twelve labels gets a LearnModel whose learn type starts at 0; the list is
        // public, so code outside this class can read it.
        for (TextView view : textViews) {
            LearnModel learnModel = new LearnModel();
            learnModel.setTextView(view);
            learnModel.setLearnType(0);
            learnModels.add(learnModel);
        }
    }

    @Override
    public ProjectorPrensenter getPresenter() {
        return (ProjectorPrensenter) super.getPresenter();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every return to the foreground; the result comes back through setOnline or
        // setOffline.
        getPresenter().refreshYKOnline();
    }

    /**
     * Local guess of the power state for old-style devices; it starts false, so the first tap
     * sends POWER, and it is never read from the device.
     */
    private boolean on;

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ivBack:
                finish();
                break;
            // Each key passes its own label view and picks the NEW_ constant when isNew, or the
            // older one otherwise.
            case R.id.projector_up_iv://上
                getPresenter().resolveOnclick(projector_up_tv, isNew ? YKOperator.getYkOperator().NEW_UP : YKOperator.getYkOperator().UP);
                break;
            case R.id.projector_down_iv://下
                getPresenter().resolveOnclick(projector_down_tv, isNew ? YKOperator.getYkOperator().NEW_DOWN : YKOperator.getYkOperator().DOWN);
                break;
            case R.id.projector_left_iv://左
                getPresenter().resolveOnclick(projector_left_tv, isNew ? YKOperator.getYkOperator().NEW_LEFT : YKOperator.getYkOperator().LEFT);
                break;
            case R.id.projector_right_iv://右
                getPresenter().resolveOnclick(projector_right_tv, isNew ? YKOperator.getYkOperator().NEW_RIGHT : YKOperator.getYkOperator().RIGHT);
                break;
            case R.id.projector_vol_add://vol+
                getPresenter().resolveOnclick(projector_vol_add_tv, isNew ? YKOperator.getYkOperator().NEW_VOL_UP : YKOperator.getYkOperator().VOL_UP);
                break;
            case R.id.projector_vol_reduce://Vol-
                getPresenter().resolveOnclick(projector_vol_reduce_tv, isNew ? YKOperator.getYkOperator().NEW_VOL_DOWN : YKOperator.getYkOperator().VOL_DOWN);
                break;
            case R.id.projector_frame_add://画面+
                getPresenter().resolveOnclick(projector_frame_add_tv, isNew ? YKOperator.getYkOperator().NEW_PIC_UP : YKOperator.getYkOperator().PIC_UP);
                break;
            case R.id.projector_frame_reduce://画面-
                getPresenter().resolveOnclick(projector_frame_reduce_tv, isNew ? YKOperator.getYkOperator().NEW_PIC_DOWN : YKOperator.getYkOperator().PIC_DOWN);
                break;
            case R.id.projector_no_vol_iv://静音
                getPresenter().resolveOnclick(projector_no_vol_tv, isNew ? YKOperator.getYkOperator().NEW_MUTE : YKOperator.getYkOperator().MUTE);
                break;
            case R.id.projector_menu_iv://菜单
                getPresenter().resolveOnclick(projector_menu_tv, isNew ? YKOperator.getYkOperator().NEW_MENU : YKOperator.getYkOperator().MENU);
                break;
            case R.id.projector_download_iv://信号源
                getPresenter().resolveOnclick(projector_download_tv, isNew ? YKOperator.getYkOperator().NEW_SIGNAL : YKOperator.getYkOperator().SIGNAL);
                break;
            case R.id.projector_open_rl://开关
                // New-style devices get one NEW_POWER command each tap and the background is left
                // alone. Old-style ones alternate POWER and POWEROFF with the on flag: the first
                // tap sends POWER and shows the open background, the second sends POWEROFF and
                // shows the closed one.
                if (isNew) {
                    getPresenter().resolveOnclick(projector_open_tv, YKOperator.getYkOperator().NEW_POWER);
                } else {
                    if (!on) {
                        getPresenter().resolveOnclick(projector_open_tv, YKOperator.getYkOperator().POWER);
                        on = true;
                        projector_open_rl.setBackgroundResource(R.drawable.selector_btn_fan_open);
                    } else {
                        getPresenter().resolveOnclick(projector_open_tv, YKOperator.getYkOperator().POWEROFF);
                        on = false;
                        projector_open_rl.setBackgroundResource(R.drawable.selector_btn_fan_close);
                    }

                }
                break;
            case R.id.projector_learn_ll:
                // Entering learn mode needs the dialog's positive button; cancelling leaves
                // islearn false and nothing changes.
                if (!islearn) {
                    new MAlertDialog.Builder(this)
                            .setTitle(R.string.remind_msg)
                            .setMessage("先选择要学习的功能键，当状态变为学习中，并且遥控中心指示灯快速闪动后，再用遥控器对着红外中心按同样的功能键，直至状态变为已学习，点击完成结束本次学习。")
                            .setPositiveButton(R.string.btn_i_know, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    // The flag, the presenter's learn view, the button text and
                                    // the tip are all switched together, only after confirmation.
                                    islearn = true;
                                    getPresenter().showLearn();
                                    projector_learn.setText("完成");
                                    learn_tip_ll.setVisibility(View.VISIBLE);
                                }
                            })
                            .setNegativeButton(R.string.btn_cancel, null)
                            .create().show();
                } else {
                    // Leaving learn mode resets the button text, hides the tip, clears the flag
                    // and hides learning before the save is chosen.
                    projector_learn.setText("学习");
                    learn_tip_ll.setVisibility(View.INVISIBLE);
                    islearn = false;
                    getPresenter().hideLearn();
                    // The same version test as onCreate picks the save: "0" adds a new learned
                    // code, any other value edits the existing one.
                    if ("0".equals(version)) {
                        getPresenter().addNewYKLearnCode();
                    } else {
                        getPresenter().EditeYKCode();
                    }
                }

                break;
        }
    }

    @Override
    public void setOnline() {
        // Called by the presenter; it updates the indicator and shows a toast.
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
        // The presenter's EventBus registration is removed before the base class is destroyed.
        getPresenter().unregisterEventBus();
        super.onDestroy();
    }


}
