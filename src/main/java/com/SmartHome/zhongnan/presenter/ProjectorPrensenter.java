/*
 * Drives a projector remote screen: key presses are sent to the remote hub while it is online, and
 * a per-key IR learning flow runs in learn mode. getStatu caches the hub state in online, and it
 * runs on refresh and on each MQTT device update; sendCMD, sendAirCMD and canLearn read that
 * cache. In learn mode resolveOnclick marks one key as learning (type 1) and asks the hub over
 * MQTT to learn. The learned code comes back as an EventBus message, which marks the key learned
 * (type 2) and either stores the code in learnMaps or merges it into the view's code, depending on
 * the view's version. EditeYKCode or addNewYKLearnCode then upload the result in an AsyncTask and
 * persist it locally.
 */
package com.SmartHome.zhongnan.presenter;

import android.os.AsyncTask;
import android.util.Base64;
import android.view.View;
import android.widget.TextView;

import com.SmartHome.zhongnan.BasePresenter;
import com.SmartHome.zhongnan.R;
import com.SmartHome.zhongnan.contract.ProjectorContract;
import com.SmartHome.zhongnan.greendao.DaoHelper;
import com.SmartHome.zhongnan.greendao.model.IRInfo;
import com.SmartHome.zhongnan.model.LearnModel;
import com.SmartHome.zhongnan.model.YKCenterModel;
import com.SmartHome.zhongnan.model.manager.YKManager;
import com.SmartHome.zhongnan.util.EventMessage;
import com.SmartHome.zhongnan.util.Manager.MqttManager;
import com.SmartHome.zhongnan.util.Manager.NetManager;
import com.SmartHome.zhongnan.util.Tools;
import com.SmartHome.zhongnan.util.YKCenter.IDeviceControllerListener;
import com.SmartHome.zhongnan.util.YKOperator;
import com.SmartHome.zhongnan.view.Activity.ProjectorActivity;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProjectorPrensenter extends BasePresenter implements ProjectorContract.Presenter {
    /**
     * Last known hub state, written only by getStatu; it is false until the first check, so
     * commands sent before refreshYKOnline only show the offline toast.
     */
    private boolean online;
    /**
     * Maps key code to learned code for version "0" remotes; onEventMainThread fills it and
     * addNewYKLearnCode uploads it. A key learned twice keeps only its latest code, and nothing
     * here clears the map.
     */
    private Map<String, String> learnMaps = new HashMap<>();
    private String code;

    @Override
    public ProjectorActivity getView() {
        return (ProjectorActivity) super.getView();
    }

    /**
     * Version "0" sends through OperateNewIr with the model id; any other version sends through
     * OperateYK with the view's stored code string. When offline, only a toast is shown and
     * nothing is sent.
     */
    @Override
    public void sendCMD(String code) {
        if (online) {
            if ("0".equals(getView().version)) {
                YKOperator.getYkOperator().OperateNewIr(getView(), getView().id, getView().modelid, code);
            } else {
                YKOperator.getYkOperator().OperateYK(getView().id, getView().code, code);
            }
        } else getView().showToast("遥控中心离线");

    }

    /**
     * Air commands always go through OperateAir, whatever the version, and use the same offline
     * check as sendCMD.
     */
    @Override
    public void sendAirCMD(String code) {
        if (online) {
            YKOperator.getYkOperator().OperateAir(getView().id, getView().code, code, true);
        } else getView().showToast("遥控中心离线");

    }

    /**
     * The listener re-runs getStatu on every device update; the direct call afterwards shows the
     * current state without waiting for the first update.
     */
    @Override
    public void refreshYKOnline() {
        MqttManager.getMqttManager().reConnect();
        MqttManager.getMqttManager().setOnDeviceControllerListener(new IDeviceControllerListener() {
            @Override
            public void updateDeviceState(YKCenterModel yk) {
                getStatu();
            }
        });
        getStatu();
    }

    public void getStatu() {
        // Listener callbacks can arrive after the view has detached, so the method returns without
        // changing online when there is no view.
        if (getView() == null) return;
        if (YKManager.getykManager().getDeviceOnline(getView().id) != null) {
            online = true;
            getView().setOnline();
        } else {
            online = false;
            getView().setOffline();
        }
    }

    @Override
    public void registerEventBus() {
        EventBus.getDefault().register(this);
    }

    /**
     * Acts only on the learn refresh action, and only while the view is in learn mode.
     * IR_LEARN_TIMEOUT resets every learning key to 0, and IR_LEARN_START is ignored. Any other
     * string is taken as the learned code for every key in state 1; for example, key "power" in
     * state 1 with code "ABC" moves to state 2, and on version "0" learnMaps gets power→ABC.
     */
    @Subscribe (threadMode = ThreadMode.MAIN)
    public void onEventMainThread(EventMessage eventMessage){
        if (eventMessage.getAction().equals("com.SmartHome.zhongnanREFRESH_YK_LEARN")) {
            if (!getView().islearn) return;
            code = (String) eventMessage.get("learn_code", "");
            if ("IR_LEARN_TIMEOUT".equals(code)) {
                for (LearnModel learnModel : getView().learnModels) {
                    if (learnModel.getLearnType() == 1) {
                        learnModel.setLearnType(0);
                    }
                }
                showLearn();
            } else if (!"IR_LEARN_START".equals(code)) {
                for (LearnModel learnModel : getView().learnModels) {
                    if (learnModel.getLearnType() == 1) {
                        learnModel.setLearnType(2);
                        if ("0".equals(getView().version)) {
                            learnMaps.put(learnModel.getKeyCode(), code);
                        } else
                            getView().code = YKOperator.getYkOperator().getCodeByLearncode(getView().code, learnModel.getKeyCode(), code);
                    }
                }
                showLearn();
            }
        }
    }


    /**
     * Uploads only when at least one key has reached state 2, and it sends the full code string
     * rather than single keys.
     */
    public void EditeYKCode() {
        boolean editCode = false;
        for (LearnModel l : getView().learnModels) {
            if (l.getLearnType() == 2) {
                editCode = true;
            }
        }
        if (editCode) {
            new asEditeYKCode().execute();
        }
    }

    /**
     * Same state-2 check as EditeYKCode, but this path uploads the learnMaps entries.
     */
    public void addNewYKLearnCode() {
        boolean editCode = false;
        for (LearnModel l : getView().learnModels) {
            if (l.getLearnType() == 2) {
                editCode = true;
            }
        }
        if (editCode) {
            new addNewYKLearnCode().execute();
        }
    }

    @Override
    public void unregisterEventBus() {
        EventBus.getDefault().unregister(this);
    }

    /**
     * Zip-compresses and Base64-encodes the view's code, sends it with the remote id, and on
     * success saves that same encoded string to the local IRInfo record.
     */
    class asEditeYKCode extends AsyncTask<String, String, String> {
        private String code;

        @Override
        protected void onPreExecute() {
            getView().showLoading();
        }

        @Override
        protected String doInBackground(String... strings) {
            byte[] decode = new Tools().getZipCompress(getView().code);
            // The encoded string is kept in this task's field so onPostExecute saves exactly what
            // was uploaded; Base64.DEFAULT also inserts line breaks into long output.
            code = new String(Base64.encode(decode, Base64.DEFAULT));
            NetManager netManager = NetManager.getNetManager();
            return netManager.editYKCode(getView().id, code);
        }

        @Override
        protected void onPostExecute(String s) {
            if (getView() == null) return;
            getView().hideLoading();
            // "SERVER_EXCEPTION" marks a failed request. Any other reply is parsed as JSON with
            // "success". Unparseable replies get a failure toast.
            if (s.equals("SERVER_EXCEPTION")) {
                getView().showToast(getView().getString(R.string.internet_exception));
            } else {
                try {
                    JSONObject json = new JSONObject(s);
                    boolean success = json.getBoolean("success");
                    if (success) {
                        getView().showToast("学习成功");
                        IRInfo ir = DaoHelper.getHelper().queryIrinfofromIid(getView(), getView().id);
                        if (ir != null) ir.setCode(code);
                        DaoHelper.getHelper().save(getView(), ir, 4);
                        // Lets other EventBus subscribers reload their remote data after the local
                        // record changes.
                        EventBus.getDefault().post(new EventMessage("com.SmartHome.zhongnanREFRESH_YK"));
                    } else {
                        getView().showToast(json.getString("info"));
                    }
                } catch (JSONException e) {
                    getView().showToast("学习失败");
                    e.printStackTrace();
                }
            }

        }
    }

    /**
     * The request is built in onPreExecute on the main thread, because it reads learnMaps and the
     * view. Its shape is {"key":{"keylist":[...],"keyvalue":[...]},"ir_id":id}. Both arrays fill
     * from one pass over the map, so index i in each belongs to the same entry; for example,
     * power→ABC and vol→DEF give keylist [power, vol] and keyvalue [ABC, DEF] in map order.
     */
    class addNewYKLearnCode extends AsyncTask {
        JSONObject jsonObject;

        @Override
        protected void onPreExecute() {
            Iterator iter = learnMaps.entrySet().iterator();
            jsonObject = new JSONObject();
            JSONObject json = new JSONObject();
            JSONArray keyListArr = new JSONArray();
            JSONArray keyValueArr = new JSONArray();
            while (iter.hasNext()) {
                Map.Entry entry = (Map.Entry) iter.next();
                keyListArr.put(entry.getKey());
                keyValueArr.put(entry.getValue());
            }
            try {
                json.put("keylist", keyListArr);
                json.put("keyvalue", keyValueArr);
                jsonObject.put("key", json);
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
            if (getView() == null) return;
            String s = o.toString();
            JSONObject result = null;
            try {
                result = new JSONObject(s);
                boolean success = result.getBoolean("success");
                String info = result.getString("info");
                if (success) {
                    // On success the same "key" object that was sent is stored locally, so local
                    // data matches the upload.
                    DaoHelper.getHelper().insertNewYKIRLearnCodeData(getView(), jsonObject.getJSONObject("key"), getView().modelid, getView().id, false);
                    getView().showToast("学习成功");
                } else {
                    getView().showToast(info);
                }
            } catch (JSONException e) {
                getView().showToast("学习失败");
                e.printStackTrace();
            }
            // Runs after the toast on every path that gets past the null-view check.
            getView().hideLoading();
        }
    }


    /**
     * Returns false with a toast when offline, and returns false silently while any key is already
     * learning, so at most one key learns at a time.
     */
    public boolean canLearn() {
        if (!online) {
            getView().showToast("遥控中心离线");
            return false;
        } else {
            boolean learning = false;
            for (LearnModel l : getView().learnModels) {
                if (l.getLearnType() == 1) {
                    learning = true;
                }
            }
            return !learning;
        }
    }

    /**
     * Makes every indicator visible and colours it by state (0 white, 1 yellow, 2 green); any
     * other value keeps the previous background.
     */
    public void showLearn() {
        for (LearnModel learnModels : getView().learnModels) {
            learnModels.getTextView().setVisibility(View.VISIBLE);
            switch (learnModels.getLearnType()) {
                case 0:
                    learnModels.getTextView().setBackgroundResource(R.drawable.learn_circle_white);
                    break;
                case 1:
                    learnModels.getTextView().setBackgroundResource(R.drawable.learn_circle_yellow);
                    break;
                case 2:
                    learnModels.getTextView().setBackgroundResource(R.drawable.learn_circle_green);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Leaving learn mode cancels any key still learning (1 back to 0) and hides every indicator;
     * learned keys keep state 2. The hub gets a stop request only if some key was actually
     * learning.
     */
    public void hideLearn() {
        boolean learning = false;
        for (LearnModel learnModels : getView().learnModels) {
            if (learnModels.getLearnType() == 1) {
                learnModels.setLearnType(0);
                learning = true;
            }
            learnModels.getTextView().setVisibility(View.INVISIBLE);
        }
        if (learning) {
            MqttManager.getMqttManager().YKStopLearn(YKManager.getykManager().getDevicebyID(getView().id));
        }
    }

    /**
     * Marks the key whose TextView equals tv. The learn request goes to the hub even if no
     * TextView matches.
     */
    public void setLearnType(TextView tv, String keyCode) {
        for (LearnModel learnModels : getView().learnModels) {
            if (tv.equals(learnModels.getTextView())) {
                learnModels.setLearnType(1);
                learnModels.setKeyCode(keyCode);
            }
        }
        MqttManager.getMqttManager().YKLearn(YKManager.getykManager().getDevicebyID(getView().id));
        showLearn();
    }

    /**
     * In learn mode a tap starts learning that key if canLearn allows it; otherwise the keyCode is
     * sent as a command.
     */
    public void resolveOnclick(TextView tv, String keyCode) {
        if (getView().islearn) {
            if (canLearn()) {
                setLearnType(tv, keyCode);
            }
        } else {
            sendCMD(keyCode);
        }

    }
}
