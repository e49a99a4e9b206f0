/*
 * Shows a read-only summary of one linkage: its name, trigger condition, action, active time
 * range, repeat days, and a one-sentence tip built from these. The model is taken from the current
 * family's getLinkageDetail, so it must be set before this screen starts; initUI reads its fields
 * without a null check. The condition and tip lines are filled only when the linkage has a
 * condition device. The action line and the time lines are always filled. An empty anonymous
 * BasePresenter is installed because the screen has no presenter logic.
 */
package com.SmartHome.zhongnan.view.Activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.SmartHome.zhongnan.BaseActivity;
import com.SmartHome.zhongnan.BasePresenter;
import com.SmartHome.zhongnan.R;
import com.SmartHome.zhongnan.model.BaseSceneModel;
import com.SmartHome.zhongnan.model.LinkageModel;
import com.SmartHome.zhongnan.model.manager.DeviceManager;
import com.SmartHome.zhongnan.model.manager.FamilyManager;
import com.SmartHome.zhongnan.model.manager.TimerManager;

public class LinkageDetailActivity extends BaseActivity {

    private LinkageModel linkageModel;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setPresenter(new BasePresenter() {

        });
        // Loaded before setContentView and initUI, because initUI reads it immediately.
        linkageModel = FamilyManager.getFamilyManager().getCurrentFamily().getLinkageDetail();
        setContentView(R.layout.linkage_detail);
        initUI();
    }

    public void initUI() {
        ImageView ivBack = (ImageView) findViewById(R.id.ivBack);
        TextView linkage_detial_name = (TextView) findViewById(R.id.linkage_detial_name);
        TextView linkage_detial_condition = (TextView) findViewById(R.id.linkage_detial_condition);
        TextView linkage_detial_exe = (TextView) findViewById(R.id.linkage_detial_exe);
        TextView linkage_detial_time = (TextView) findViewById(R.id.linkage_detial_time);
        TextView linkage_detial_date = (TextView) findViewById(R.id.linkage_detial_date);
        TextView linkage_detial_tip = (TextView) findViewById(R.id.linkage_detial_tip);

        linkage_detial_name.setText("联动名称：" + linkageModel.linkage_name);
        if (linkageModel.conditionDev != null) {
            String tip = "";
            // Curtains take their on/off state from condition_touch, and other devices take it
            // from condition_value. In both cases 1 means 打开 and any other value means 关闭.
            if (DeviceManager.getDeviceManager().isCurtain(linkageModel.conditionDev.type)) {
                if (linkageModel.condition_touch == 1) {
                    tip = "打开";
                } else {
                    tip = "关闭";
                }
            } else {
                if (linkageModel.condition_value == 1) {
                    tip = "打开";
                } else {
                    tip = "关闭";
                }
            }
            // For alert sensors the trigger reads as "<name>报警" and the open/close word is not
            // used.
            if (DeviceManager.getDeviceManager().isAlertSensor(linkageModel.conditionDev.type)) {
                linkage_detial_condition.setText("触发条件：" + linkageModel.conditionDev.name + "报警");
            } else {
                linkage_detial_condition.setText("触发条件：" + tip + linkageModel.conditionDev.name);
            }

            String linkExe = "执行情景或执行设备";

            // A non-empty scene list takes precedence over deviceModel. If both are absent,
            // linkExe keeps its generic text.
            if (linkageModel.sceneModelList.size() > 0) {
                String scene_name = "";
                for (BaseSceneModel baseSceneModel : linkageModel.sceneModelList) {
                    scene_name = scene_name + baseSceneModel.name + ",";
                }
                if (!"".equals(scene_name)) {
                    // Names are joined with a trailing comma, which is then cut at its last index.
                    // For example, scenes A and B give "A,B," and then 执行[A,B]情景.
                    linkExe = "执行[" + scene_name.substring(0, scene_name.lastIndexOf(",")) + "]情景";
                }
            } else {
                if (linkageModel.deviceModel != null) {
                    String str = "关闭";
                    if (linkageModel.dev_value == 1) {
                        str = "打开";
                    }
                    // For example, dev_value 1 with a device named Lamp gives 打开[Lamp]设备. Any
                    // other value gives 关闭.
                    linkExe = str + "[" + linkageModel.deviceModel.name + "]设备";
                }
            }
            // getDays turns linkage_day into display text. When that text is 不重复, the tip uses 在当天
            // instead of a bracketed day list.
            String str = "在[" + TimerManager.getTimerManager().getDays(linkageModel.linkage_day) + "]";
            if ("不重复".equals(TimerManager.getTimerManager().getDays(linkageModel.linkage_day))) {
                str = "在当天";
            }
            if (DeviceManager.getDeviceManager().isAlertSensor(linkageModel.conditionDev.type)) {
                // The sentence combines the day text, start and end times, trigger and action. For
                // example, 在[...]的[08:00 - 18:00]这个时间段内，当门磁报警时，followed by linkExe.
                linkage_detial_tip.setText("Tip:" + str + "的[" + linkageModel.start_time + " - " + linkageModel.end_time + "]这个时间段内，当" + linkageModel.conditionDev.name + "报警时，" + linkExe);
            } else {
                linkage_detial_tip.setText("Tip:" + str + "的[" + linkageModel.start_time + " - " + linkageModel.end_time + "]这个时间段内，当" + linkageModel.conditionDev.name + tip + "时，" + linkExe);
            }

        }

        // Repeats the same scene-before-device choice for the action line. This runs whether or
        // not a condition device exists.
        if (linkageModel.sceneModelList.size() > 0) {
            String scene_name = "";
            for (BaseSceneModel baseSceneModel : linkageModel.sceneModelList) {
                scene_name = scene_name + baseSceneModel.name + ",";
            }
            if ("".equals(scene_name)) {
                linkage_detial_exe.setText("执行情景：找不到情景(情景已被删除)");
            } else {
                linkage_detial_exe.setText("执行情景：" + scene_name.substring(0, scene_name.lastIndexOf(",")));
            }

        } else {
            if (linkageModel.deviceModel != null) {
                String str = "关闭";
                if (linkageModel.dev_value == 1) {
                    str = "打开";
                }
                // Device name is prefixed by 打开 when dev_value is 1 and by 关闭 otherwise. A null
                // deviceModel shows the deleted-device text.
                linkage_detial_exe.setText("执行设备：" + str + linkageModel.deviceModel.name);
            } else {
                linkage_detial_exe.setText("执行设备：找不到设备(设备已被删除)");
            }
        }

        // Time range and day text are shown for every linkage, taken straight from the model.
        linkage_detial_time.setText("生效时间段：" + linkageModel.start_time + " - " + linkageModel.end_time);
        linkage_detial_date.setText("生效日期：" + TimerManager.getTimerManager().getDays(linkageModel.linkage_day));
        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
