/*
 * Presenter for the air-conditioner remote screen, covering sending commands and learning infrared
 * codes for its keys. An online flag, kept by getStatu from YKManager and MQTT updates, gates both
 * sending and learning. While learning, each LearnModel has a type: tapping a key marks it as
 * waiting and starts learning on the device. A learn-code event sent through EventBus then marks
 * waiting keys as learned and stores the code in learnMaps, and addNewYKLearnCode uploads those
 * codes and saves them locally on success. registerEventBus must be called before learn events can
 * arrive.
 */
package com.SmartHome.zhongnan.presenter;

import android.content.Context;
import android.os.AsyncTask;
import android.view.View;
import android.widget.TextView;

import com.SmartHome.zhongnan.BasePresenter;
import com.SmartHome.zhongnan.R;
import com.SmartHome.zhongnan.contract.AirConditionContract;
import com.SmartHome.zhongnan.greendao.DaoHelper;
import com.SmartHome.zhongnan.model.LearnModel;
import com.SmartHome.zhongnan.model.YKCenterModel;
import com.SmartHome.zhongnan.model.manager.YKManager;
import com.SmartHome.zhongnan.util.EventMessage;
import com.SmartHome.zhongnan.util.Manager.MqttManager;
import com.SmartHome.zhongnan.util.Manager.NetManager;
import com.SmartHome.zhongnan.util.YKCenter.IDeviceControllerListener;
import com.SmartHome.zhongnan.util.YKOperator;
import com.SmartHome.zhongnan.view.Activity.NewAirConditionActivity;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NewAirConditionPrensenter extends BasePresenter implements AirConditionContract.Presenter {
    private boolean online;
    private String code;
    /**
     * Maps each key code to its learned code. Entries stay across uploads, so a later upload sends
     * every code learned so far.
     */
    private Map<String, String> learnMaps = new HashMap<>();

    @Override
    public NewAirConditionActivity getView() {
        return (NewAirConditionActivity) super.getView();
    }


    @Override
    public int sendOpenCMD(String cmd) {
        return 3;
    }

    @Override
    public void sendCMD(String cmd) {

    }

    @Override
    public void sendAirCMD(String cmd) {

    }


    @Override
    public void refreshYKOnline() {
        // Same online tracking as the other remote screens: first an immediate check, then
        // rechecks on each MQTT device update.
        MqttManager.getMqttManager().reConnect();
        MqttManager.getMqttManager().setOnDeviceControllerListener(new IDeviceControllerListener() {
            @Override
            public void updateDeviceState(YKCenterModel model) {
                getStatu();
            }
        });
        getStatu();
    }

    public void getStatu() {
        if (getView() == null) {
            return;
        }
        YKCenterModel model = YKManager.getykManager().
                getDeviceOnline(getView().id);
        if (model != null) {
            online = true;
            getView().setOnline();
        } else {
            online = false;
            getView().setOffline();
        }
    }

    public void sendNewAirCMD(Context context, String cmdtype, String senddate, String aircontrol) {
        // Context is used both by the operator and to read the offline message string.
        if (online) {
            YKOperator.getYkOperator().OperateNewAir(context, cmdtype, senddate, aircontrol);
        } else {
            getView().showToast(context.getResources().getString(R.string.remote_offline));
        }
    }


    public void registerEventBus() {
        EventBus.getDefault().register(this);
    }

    public void unregisterEventBus() {
        EventBus.getDefault().unregister(this);
    }

    // Learn types: 0 = not learned, 1 = waiting for a code, 2 = learned
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(EventMessage event) {
        if (event.getAction().equals("com.SmartHome.zhongnanREFRESH_YK_LEARN")) {
            // Learn events that arrive outside learning mode are ignored.
            if (!getView().islearn) {
                return;
            }
            code = (String) event.get("learn_code", "");
            // A timeout puts every waiting key back to not learned.
            if ("IR_LEARN_TIMEOUT".equals(code)) {
                for (LearnModel learnModel : getView().learnModels) {
                    if (learnModel.getLearnType() == 1) {
                        learnModel.setLearnType(0);
                    }
                }
                showLearn();
            } else {
                // The start event only confirms that learning began. Any other value is taken as
                // the learned code.
                if (!"IR_LEARN_START".equals(code)) {
                    for (LearnModel learnModel : getView().learnModels) {
                        if (learnModel.getLearnType() == 1) {
                            learnModel.setLearnType(2);
                            // Each learned code is kept under its air index for addNewYKLearnCode
                            // to upload.
                            learnMaps.put(learnModel.getKeyCode(), code);
                        }
                    }
                    showLearn();
                }
            }
        }
    }

    public void addNewYKLearnCode() {
        boolean neededit = false;
        for (LearnModel learnModel : getView().learnModels) {
            // The upload only runs when at least one key on screen is marked learned.
            if (learnModel.getLearnType() == 2) {
                neededit = true;
            }
        }
        if (neededit) {
            new addNewYKLearnCode().execute();
        }
    }

    class addNewYKLearnCode extends AsyncTask {
        JSONObject jsonObject;
        @Override
        protected void onPreExecute() {
            // Runs on the UI thread before the request. Keys and values come from one pass over
            // the map, so the two arrays stay paired by index. For example {"power":"A1"} gives
            // {"key":{"keylist":["power"],"keyvalue":["A1"]},"ir_id":id}.
            Iterator it = learnMaps.entrySet().iterator();
            jsonObject = new JSONObject();
            JSONObject jsonObject1 = new JSONObject();
            JSONArray jsonArray = new JSONArray();
            JSONArray jsonArray1 = new JSONArray();
            while (it.hasNext()) {
                Map.Entry<String, String> entry = (Map.Entry<String, String>) it.next();
                jsonArray.put(entry.getKey());
                jsonArray1.put(entry.getValue());
            }
            try {
                jsonObject1.put("keylist", jsonArray);
                jsonObject1.put("keyvalue", jsonArray1);
                jsonObject.put("key", jsonObject1);
                jsonObject.put("ir_id", getView().id);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            getView().showLoading();
        }

        @Override
        protected String doInBackground(Object[] objects) {
            return NetManager.getNetManager().addNewYKLearnCode(jsonObject);
        }

        @Override
        protected void onPostExecute(Object o) {
            if (getView() == null) {
                return;
            }
            String json = o.toString();
            try {
                JSONObject jsonObject1 = new JSONObject(json);
                // The reply must have a boolean "success" and a string "info". If either is
                // missing, the reply counts as a failed learn.
                boolean issuccess = jsonObject1.getBoolean("success");
                String info = jsonObject1.getString("info");

                if (issuccess) {
                    // Only the "key" part of the request is saved locally, together with the
                    // view's model id and device id.
                    DaoHelper.getHelper().insertNewYKIRLearnCodeData(getView(), jsonObject.getJSONObject("key"), getView().modelid, getView().id, false);
                    getView().showToast("学习成功");
                } else {
                    getView().showToast(info);
                }
            } catch (JSONException e) {
                getView().showToast("学习失败");
                e.printStackTrace();
            }
            // The loading view is hidden after both success and parse failure, but not when the
            // activity is already gone.
            getView().hideLoading();
        }

    }

    public void resolveOnclick(TextView textView, String code) {
        // In learning mode, a tap picks a key to learn instead of sending a command.
        if (getView().islearn) {
            if (canLearn()) {
                setLearnType(textView, code);
            }
        } else {
            sendCMD(code);
        }
    }

    public boolean canLearn() {
        if (!online) {
            getView().showToast("遥控中心离线");
            return false;
        }
        // Only one key may be learning at a time
        boolean canlearn = true;
        // Any key already waiting (type 1) blocks a new learn.
        for (LearnModel learnModel : getView().learnModels) {
            if (learnModel.getLearnType() == 1) {
                canlearn = false;
            }
        }
        return canlearn;
    }


    public void showLearn() {
        // Every key is made visible and colored by its type: white for 0, yellow for 1, green for
        // 2.
        for (LearnModel learnModel : getView().learnModels) {
            learnModel.getTextView().setVisibility(View.VISIBLE);
            switch (learnModel.getLearnType()) {
                case 0:
                    learnModel.getTextView()
                            .setBackgroundResource(R.drawable.learn_circle_white);
                    break;
                case 1:
                    learnModel.getTextView()
                            .setBackgroundResource(R.drawable.learn_circle_yellow);
                    break;
                case 2:
                    learnModel.getTextView()
                            .setBackgroundResource(R.drawable.learn_circle_green);
                    break;
            }
        }
    }

    public void hideLearn() {
        boolean islearning = false;
        for (LearnModel learnModel : getView().learnModels) {
            // A key left waiting is reset, and the device is told to stop learning only if one was
            // waiting.
            if (learnModel.getLearnType() == 1) {
                islearning = true;
                learnModel.setLearnType(0);
            }
            learnModel.getTextView().setVisibility(View.INVISIBLE);
        }
        if (islearning) {
            MqttManager.getMqttManager().YKStopLearn(YKManager.getykManager().getDevicebyID(getView().id));
        }
    }

    public void setLearnType(TextView textView, String name) {
        for (LearnModel learnModel : getView().learnModels) {
            // The tapped view is matched against the models by equals. The match is marked waiting
            // and gets the key code that its learned code will be stored under.
            if (textView.equals(learnModel.getTextView())) {
                learnModel.setLearnType(1);
                learnModel.setKeyCode(name);
            }
        }
        // Learning is started on the device found by this view's id, even if no model matched the
        // view.
        MqttManager.getMqttManager().YKLearn(YKManager.getykManager().getDevicebyID(getView().id));
        showLearn();
    }
}
