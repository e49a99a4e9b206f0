/*
 * Drives a TV-box remote screen: key presses go to the remote-control hub through YKOperator, and
 * a learn mode records IR codes for individual keys. The online flag is set by getStatu from
 * YKManager, refreshed whenever the MQTT listener reports a device change, and checked by sendCMD,
 * sendAirCMD and canLearn. Learning runs resolveOnclick, then canLearn, then setLearnType, which
 * marks a key as waiting and asks the hub over MQTT to learn. The hub's reply arrives on the event
 * bus in onEventMainThread, which marks waiting keys learned and stores the code. EditeYKCode or
 * addNewYKLearnCode then uploads the result on a background task and saves it locally.
 * registerEventBus must run before learn replies can arrive, and unregisterEventBus undoes it.
 */
package com.SmartHome.zhongnan.presenter;

import android.os.AsyncTask;
import android.util.Base64;
import android.view.View;
import android.widget.TextView;

import com.SmartHome.zhongnan.BasePresenter;
import com.SmartHome.zhongnan.R;
import com.SmartHome.zhongnan.contract.TVBoxContract;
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
import com.SmartHome.zhongnan.view.Activity.TVBoxActivity;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TVBoxPrensenter extends BasePresenter implements TVBoxContract.Presenter {
    /**
     * Latest learn_code payload from the event bus; every learn event overwrites it, including the
     * start and timeout markers.
     */
    private String code;
    /**
     * Key code to learned IR code, filled only for version "0" remotes; learning the same key
     * again replaces its earlier code.
     */
    private Map<String, String> learnMaps = new HashMap<>();
    /**
     * Narrows the base view to the activity so its public fields (id, code, version, modelid,
     * learnModels, islearn) can be read directly; callbacks that may run after the screen closes
     * check it for null first.
     */
    @Override
    public TVBoxActivity getView() {
        return (TVBoxActivity) super.getView();
    }

    /**
     * Cached hub status, false until getStatu first runs, so commands and learning are refused
     * until refreshYKOnline has been called.
     */
    private boolean online;
    @Override
    public void sendCMD(String cmd) {
        if (online) {
            // "0".equals also handles a null version: version "0" goes through the new IR path
            // with modelid; any other value uses the view's code string.
            if ("0".equals(getView().version)) {
                YKOperator.getYkOperator().OperateNewIr(getView(), getView().id, getView().modelid, cmd);
            } else {
                YKOperator.getYkOperator().OperateYK(getView().id, getView().code,  cmd);
            }
        } else {
            getView().showToast("遥控中心离线");
        }
    }

    /**
     * Air commands always use the code-string path whatever the version.
     */
    @Override
    public void sendAirCMD(String cmd) {
        if (online) {
            YKOperator.getYkOperator().OperateAir(getView().id, getView().code,  cmd, true);
        } else {
            getView().showToast("遥控中心离线");
        }
    }


    @Override
    public void refreshYKOnline() {
        // Reconnects, re-evaluates status on each device-state update, then checks once at once so
        // the flag is correct without waiting for an MQTT message.
        MqttManager.getMqttManager().reConnect();
        MqttManager.getMqttManager().setOnDeviceControllerListener(new IDeviceControllerListener() {
            @Override
            public void updateDeviceState(YKCenterModel controller) {
                getStatu();

            }
        });
        getStatu();
    }

    public void getStatu() {
        // The MQTT listener can call this after the screen is gone, hence the null check.
        if (getView() == null) {
            return;
        }
        // The hub counts as online exactly when YKManager returns a non-null online entry for this
        // remote's id.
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

    // Learn types: 0 = not learned, 1 = waiting for a code, 2 = learned
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(EventMessage event) {
        // Other actions are ignored, and learn replies are dropped while the screen is not in
        // learn mode.
        if (event.getAction().equals("com.SmartHome.zhongnanREFRESH_YK_LEARN")) {
            if (!getView().islearn) {
                return;
            }
            // Defaults to an empty string when the event carries no learn_code.
            code = (String) event.get("learn_code", "");
            // On timeout, waiting keys return to not-learned so the user can tap them again;
            // learned keys are untouched.
            if ("IR_LEARN_TIMEOUT".equals(code)) {
                for (LearnModel learnModel : getView().learnModels) {
                    if (learnModel.getLearnType() == 1) {
                        learnModel.setLearnType(0);
                    }
                }
                showLearn();
            } else {
                // The start marker only acknowledges the request and changes no state; any other
                // value is taken as the learned IR code.
                if (!"IR_LEARN_START".equals(code)) {
                    // Every waiting key receives the code, but canLearn lets only one key wait at
                    // a time when learning starts through resolveOnclick.
                    for (LearnModel learnModel : getView().learnModels) {
                        if (learnModel.getLearnType() == 1) {
                            learnModel.setLearnType(2);
                            // Version "0" collects codes in learnMaps for addNewYKLearnCode; other
                            // versions merge the code into the view's whole code string, which
                            // EditeYKCode later uploads.
                            if ("0".equals(getView().version)) {
                                learnMaps.put(learnModel.getKeyCode(), code);
                            } else {
                                getView().code = YKOperator.getYkOperator().getCodeByLearncode(getView().code, learnModel.getKeyCode(), code);
                            }
                        }
                    }
                    showLearn();
                }



            }
        }
    }

    /**
     * Uploads only if at least one key reached the learned state, and does not check the version
     * itself.
     */
    public void EditeYKCode() {
        boolean neededit = false;
        for (LearnModel learnModel : getView().learnModels) {
            if (learnModel.getLearnType() == 2) {
                neededit = true;
            }
        }
        if (neededit) {
            new asEditeYKCode().execute();
        }
    }

    /**
     * Same learned-key check as EditeYKCode, but uploads the learnMaps pairs.
     */
    public void addNewYKLearnCode() {
        boolean neededit = false;
        for (LearnModel learnModel : getView().learnModels) {
            if (learnModel.getLearnType() == 2) {
                neededit = true;
            }
        }
        if (neededit) {
            new addNewYKLearnCode().execute();
        }
    }

    /**
     * Builds the payload on the UI thread in onPreExecute, posts it in the background, and handles
     * the reply back on the UI thread.
     */
    class addNewYKLearnCode extends AsyncTask {
        JSONObject jsonObject;
        @Override
        protected void onPreExecute() {
            // Keys and values go into two parallel arrays in map iteration order, e.g. {power=A,
            // mute=B} gives keylist [power, mute] and keyvalue [A, B], so index i of each belongs
            // together.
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
            // A missing success or info field throws JSONException and shows the failure toast.
            String json = o.toString();
            try {
                JSONObject jsonObject1 = new JSONObject(json);
                boolean issuccess = jsonObject1.getBoolean("success");
                String info = jsonObject1.getString("info");

                if (issuccess) {
                    // The exact key object that was uploaded is saved locally with this remote's
                    // model id and id.
                    DaoHelper.getHelper().insertNewYKIRLearnCodeData(getView(), jsonObject.getJSONObject("key"), getView().modelid, getView().id, false);
                    getView().showToast("学习成功");
                } else {
                    getView().showToast(info);
                }
            } catch (JSONException e) {
                getView().showToast("学习失败");
                e.printStackTrace();
            }
            // Runs after both success and parse failure, so the loading indicator is cleared
            // either way.
            getView().hideLoading();
        }

    }

    class asEditeYKCode extends AsyncTask<String, String, String> {

        /**
         * Shadows the presenter's code field; it holds the compressed, encoded string so
         * onPostExecute can save what was uploaded.
         */
        private String code;

        @Override
        protected void onPreExecute() {
            getView().showLoading();
        }

        @Override
        protected String doInBackground(String[] objects) {
            Tools tools = new Tools();
            // The full code string is zip-compressed, then Base64 DEFAULT-encoded, which inserts
            // line breaks in long output.
            byte[] bytes = tools.getZipCompress(getView().code);
            code = new String(Base64.encode(bytes, Base64.DEFAULT));
            return NetManager.getNetManager().editYKCode(getView().id, code);
        }

        @Override
        protected void onPostExecute(String s) {
            if (getView() == null) {
                return;
            }
            // Hidden before branching so every outcome clears the loading indicator.
            getView().hideLoading();
            // This reply string is NetManager's signal for a failed request and is shown as the
            // network-error message.
            if (s.equals("SERVER_EXCEPTION")) {
                getView().showToast(getView().getString(R.string.internet_exception));
            } else {
                try {
                    JSONObject jsonObject = new JSONObject(s);
                    if (jsonObject.getBoolean("success")) {
                        getView().showToast("学习成功");
                        // The local IRInfo takes the same encoded string sent to the server, and
                        // the refresh event lets other subscribers reload remotes.
                        IRInfo irInfo = DaoHelper.getHelper().queryIrinfofromIid(getView(), getView().id);
                        if (irInfo != null) {
                            irInfo.setCode(code);
                        }
                        DaoHelper.getHelper().save(getView(), irInfo, 4);
                        EventBus.getDefault().post(new EventMessage("com.SmartHome.zhongnanREFRESH_YK"));
                    } else {
                        getView().showToast(jsonObject.getString("info"));
                    }
                } catch (JSONException e) {
                    // A malformed reply shows the failure toast.
                    getView().showToast("学习失败");
                    e.printStackTrace();
                }
            }
        }
    }


    @Override
    public void unregisterEventBus() {
        EventBus.getDefault().unregister(this);
    }

    /**
     * In learn mode a tap starts learning that key; otherwise the key code is sent as a command.
     */
    public void resolveOnclick(TextView textView, String keycode) {
        if (getView().islearn) {
            if (canLearn()) {
                setLearnType(textView, keycode);
            }
        } else {
            sendCMD(keycode);
        }
    }

    /**
     * Refuses with a toast when the hub is offline, and silently while another key is still
     * waiting for a code.
     */
    public boolean canLearn() {
        if (!online) {
            getView().showToast("遥控中心离线");
            return false;
        }
        boolean is = true;
        for (LearnModel learnModel : getView().learnModels) {
            if (learnModel.getLearnType() == 1) {
                is = false;
            }
        }
        return is;
    }

    public void showLearn() {
        for (LearnModel learnModel : getView().learnModels) {
            learnModel.getTextView().setVisibility(View.VISIBLE);
            // Types outside 0 to 2 keep whatever background the view already had.
            switch (learnModel.getLearnType()) {
                case 0:
                    learnModel.getTextView().setBackgroundResource(R.drawable.learn_circle_white);
                    break;
                case 1:
                    learnModel.getTextView().setBackgroundResource(R.drawable.learn_circle_yellow);
                    break;
                case 2:
                    learnModel.getTextView().setBackgroundResource(R.drawable.learn_circle_green);
                    break;
            }
        }
    }

    /**
     * Leaving learn mode resets only waiting keys; learned keys keep their state so they can still
     * be uploaded.
     */
    public void hideLearn() {
        boolean need = false;
        for (LearnModel learnModel : getView().learnModels) {
            if (learnModel.getLearnType() == 1) {
                need = true;
                learnModel.setLearnType(0);
            }
            learnModel.getTextView().setVisibility(View.INVISIBLE);
        }
        // The hub is told to stop learning only when a key was actually waiting.
        if (need) {
            MqttManager.getMqttManager().YKStopLearn(YKManager.getykManager().getDevicebyID(getView().id));
        }
    }

    public void setLearnType(TextView textView, String keycode) {
        for (LearnModel learnModel : getView().learnModels) {
            // Matches the tapped view by equals and records its key code so onEventMainThread
            // knows where the learned code belongs.
            if (textView.equals(learnModel.getTextView())) {
                learnModel.setLearnType(1);
                learnModel.setKeyCode(keycode);
            }
        }
        // The learn request is sent even if no model matched the view.
        MqttManager.getMqttManager().YKLearn(YKManager.getykManager().getDevicebyID(getView().id));
        showLearn();
    }
}
