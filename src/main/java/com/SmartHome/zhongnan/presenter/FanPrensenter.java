/*
 * Drives a fan remote-control screen: it sends IR commands through the remote-control hub and runs
 * a key-learning mode in which tapped keys are armed, learned codes arrive over the event bus, and
 * the results are uploaded. The online flag, set by getStatu from the hub manager and refreshed by
 * an MQTT device listener, gates sending and learning. Each LearnModel moves through learn type 0
 * (idle), 1 (waiting for a code) and 2 (learned), and showLearn paints those states. For version
 * "0" views learned codes collect in learnMaps for addNewYKLearnCode; for other versions they are
 * merged into the view's code string for asEditeYKCode.
 */
package com.SmartHome.zhongnan.presenter;

import android.os.AsyncTask;
import android.util.Base64;
import android.view.View;
import android.widget.TextView;

import com.SmartHome.zhongnan.BasePresenter;
import com.SmartHome.zhongnan.R;
import com.SmartHome.zhongnan.contract.FanContract;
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
import com.SmartHome.zhongnan.view.Activity.FanActivity;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FanPrensenter extends BasePresenter implements FanContract.Presenter {
    /**
     * Last learn_code taken from an event; it also carries the timeout and start markers, so it
     * holds either a marker or a real code.
     */
    private String code;
    /**
     * Cached hub state written only by getStatu; it starts false, so sendCMD, sendAirCMD and
     * canLearn refuse until getStatu has seen the hub online.
     */
    private boolean online;

    @Override
    public FanActivity getView() {
        return (FanActivity) super.getView();
    }

    @Override
    public void sendCMD(String cmd) {
        // Version "0" devices are driven by model id through OperateNewIr; every other version
        // uses the view's stored code string through OperateYK.
        if (online) {
            if ("0".equals(getView().version))
                YKOperator.getYkOperator().OperateNewIr(getView(), getView().id, getView().modelid, cmd);
            else
                YKOperator.getYkOperator().OperateYK(getView().id, getView().code, cmd);
        } else {
            getView().showToast("遥控中心离线");
        }
    }

    @Override
    public void sendAirCMD(String pos) {
        // Same online gate as sendCMD, but pos is routed through OperateAir with the view's code
        // string.
        if (online) {
            YKOperator.getYkOperator().OperateAir(getView().id, getView().code, pos, true);
        } else {
            getView().showToast("遥控中心离线");
        }
    }

    @Override
    public void refreshYKOnline() {
        // Reconnects, then installs a listener so every device-state update re-runs getStatu; the
        // direct call after it sets the state at once instead of waiting for the first update.
        MqttManager.getMqttManager().reConnect();
        MqttManager.getMqttManager().setOnDeviceControllerListener(new IDeviceControllerListener() {
            @Override
            public void updateDeviceState(YKCenterModel ykCenterModel) {
                getStatu();
            }
        });
        getStatu();
    }

    public void getStatu() {
        // The listener can fire after the view is detached, so a null view leaves online
        // unchanged.
        if (getView() == null)
            return;
        // The hub counts as online only when the manager returns a non-null online record for this
        // view's device id.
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

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(EventMessage eventMessage) {
        if (eventMessage.getAction().equals("com.SmartHome.zhongnanREFRESH_YK_LEARN")) {
            // Learn events are ignored unless the screen is in learn mode, so a late code after
            // hideLearn changes nothing.
            if (!getView().islearn)
                return;
            code = (String) eventMessage.get("learn_code", "");
            // Timeout: every key still waiting (type 1) drops back to 0, so it can be tapped and
            // learned again.
            if ("IR_LEARN_TIMEOUT".equals(code)) {
                for (LearnModel learnModel : getView().learnModels) {
                    if (learnModel.getLearnType() == 1)
                        learnModel.setLearnType(0);
                }
                showLearn();
            } else if ("IR_LEARN_START".equals(code)) {
            } else {
                // Any other value is the learned code itself; waiting keys become type 2. Because
                // canLearn refuses to arm a key while another is type 1, usually only one key
                // matches here.
                for (LearnModel learnModel : getView().learnModels) {
                    if (learnModel.getLearnType() == 1) {
                        learnModel.setLearnType(2);
                        if ("0".equals(getView().version)) {
                            // Keyed by key code, so learning the same key twice keeps only the
                            // newer code.
                            learnMaps.put(learnModel.getKeyCode(), code);
                        } else {
                            // The learned code is folded into the view's whole code string, which
                            // asEditeYKCode later compresses and uploads.
                            getView().code = YKOperator.getYkOperator().getCodeByLearncode(getView().code, learnModel.getKeyCode(), code);
                        }
                    }
                }
                showLearn();
            }
        }
    }

    /**
     * Uploads only when at least one key reached type 2; otherwise no request is made and no
     * loading is shown.
     */
    public void EditeYKCode() {
        boolean isNeedEdite = false;
        for (LearnModel learnModel : getView().learnModels) {
            if (learnModel.getLearnType() == 2)
                isNeedEdite = true;
        }
        if (isNeedEdite)
            new asEditeYKCode().execute();
    }

    /**
     * Same type-2 check as EditeYKCode, but the upload sends the learnMaps entries used by version
     * "0" devices.
     */
    public void addNewYKLearnCode() {
        boolean isNeedEdite = false;
        for (LearnModel learnModel : getView().learnModels) {
            if (learnModel.getLearnType() == 2)
                isNeedEdite = true;
        }
        if (isNeedEdite)
            new addNewYKLearnCode().execute();
    }

    @Override
    public void unregisterEventBus() {
        EventBus.getDefault().unregister(this);
    }

    /**
     * In learn mode a tap arms that key if canLearn allows it; outside learn mode the tap sends
     * pos as a command.
     */
    public void resolveOnclick(TextView textView, String pos) {
        if (getView().islearn) {
            if (canLearn()) {
                setLearnType(textView, pos);
            }
        } else {
            sendCMD(pos);
        }
    }

    /**
     * Returns false with an offline toast when the hub is offline, and false silently while
     * another key is still waiting (type 1), so only one learn runs at a time.
     */
    public boolean canLearn() {
        if (!online) {
            getView().showToast("遥控中心离线");
            return false;
        }
        boolean learning = false;
        for (LearnModel learnModel : getView().learnModels) {
            if (learnModel.getLearnType() == 1)
                learning = true;
        }
        return !learning;
    }

    /**
     * Makes every indicator visible and colours it by type: 0 white, 1 yellow, 2 green; any other
     * type keeps its previous background.
     */
    public void showLearn() {
        for (LearnModel learnModel : getView().learnModels) {
            learnModel.getTextView().setVisibility(View.VISIBLE);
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
     * Waiting keys reset to 0 and all indicators hide, while learned keys keep type 2; the hub
     * gets a stop-learn message only if a key was actually waiting.
     */
    public void hideLearn() {
        boolean isNeedStopLearn = false;
        for (LearnModel learnModel : getView().learnModels) {
            if (learnModel.getLearnType() == 1) {
                learnModel.setLearnType(0);
                isNeedStopLearn = true;
            }
            learnModel.getTextView().setVisibility(View.INVISIBLE);
        }
        if (isNeedStopLearn)
            MqttManager.getMqttManager().YKStopLearn(YKManager.getykManager().getDevicebyID(getView().id));
    }

    /**
     * Marks the tapped key as waiting and stores pos as its key code, then asks the hub to start
     * learning and repaints the indicators.
     */
    public void setLearnType(TextView textView, String pos) {
        for (LearnModel learnModel : getView().learnModels) {
            if (textView.equals(learnModel.getTextView())) {
                learnModel.setLearnType(1);
                learnModel.setKeyCode(pos);
            }
        }
        MqttManager.getMqttManager().YKLearn(YKManager.getykManager().getDevicebyID(getView().id));
        showLearn();
    }

    /**
     * Compresses the view's code string, Base64-encodes it and uploads it; on success the same
     * encoded value is put into the local IRInfo record and a REFRESH_YK event is posted.
     */
    class asEditeYKCode extends AsyncTask<String, String, String> {
        /**
         * Encoded payload kept from doInBackground so onPostExecute stores exactly what was
         * uploaded.
         */
        private String code;

        @Override
        protected void onPreExecute() {
            getView().showLoading();
        }

        @Override
        protected String doInBackground(String... params) {
            Tools tools = new Tools();
            byte[] bytes = tools.getZipCompress(getView().code);
            // Base64.DEFAULT wraps output lines, so the uploaded and stored string contains line
            // breaks.
            code = new String(Base64.encode(bytes, Base64.DEFAULT));
            return NetManager.getNetManager().editYKCode(getView().id, code);
        }

        @Override
        protected void onPostExecute(String s) {
            // The activity may be gone by the time the request returns.
            if (getView() == null)
                return;
            getView().hideLoading();
            // SERVER_EXCEPTION is the network layer's failure marker; any other reply is parsed as
            // JSON with success and info fields.
            if (s.equals("SERVER_EXCEPTION"))
                getView().showToast(getView().getString(R.string.internet_exception) + "");
            else {
                try {
                    JSONObject jsonObject = new JSONObject(s);
                    if (jsonObject.getBoolean("success")) {
                        getView().showToast("学习成功");
                        IRInfo irInfo = DaoHelper.getHelper().queryIrinfofromIid(getView(), getView().id);
                        if (irInfo != null)
                            irInfo.setCode(code);
                        DaoHelper.getHelper().save(getView(), irInfo, 4);
                        EventBus.getDefault().post(new EventMessage("com.SmartHome.zhongnanREFRESH_YK"));
                    } else {
                        getView().showToast(jsonObject.getString("info"));
                    }
                } catch (JSONException e) {
                    getView().showToast("学习失败");
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Key code to learned code for version "0" devices, filled in onEventMainThread and read by
     * addNewYKLearnCode.
     */
    private Map<String, String> learnMaps = new HashMap<>();

    /**
     * The request body is built in onPreExecute on the UI thread, where learnMaps is written, and
     * only the prepared JSON is used in the background.
     */
    class addNewYKLearnCode extends AsyncTask {
        JSONObject jsonObject;

        @Override
        protected void onPreExecute() {

            Iterator iter = learnMaps.entrySet().iterator();
            jsonObject = new JSONObject();
            JSONObject key = new JSONObject();

            JSONArray keyList = new JSONArray();
            JSONArray keyValue = new JSONArray();

            // keylist and keyvalue are parallel arrays from one pass over the map, so index i of
            // each belongs together; entries {A: x, B: y} give keylist [A, B] and keyvalue [x, y]
            // in HashMap order.
            while (iter.hasNext()) {
                Map.Entry entry1 = (Map.Entry) iter.next();
                keyList.put(entry1.getKey());
                keyValue.put(entry1.getValue());
            }
            try {
                key.put("keylist", keyList);
                key.put("keyvalue", keyValue);
                jsonObject.put("key", key);
                jsonObject.put("ir_id", getView().id);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            getView().showLoading();
        }

        @Override
        protected String doInBackground(Object[] params) {
            return NetManager.getNetManager().addNewYKLearnCode(jsonObject);
        }

        @Override
        protected void onPostExecute(Object o) {
            if (getView() == null)
                return;
            String b = o.toString();
            try {
                JSONObject response = new JSONObject(b);
                boolean result = response.getBoolean("success");
                String info = response.getString("info");
                if (result) {
                    // On success the same key object that was sent is written to the local store
                    // with this model id and device id.
                    DaoHelper.getHelper().insertNewYKIRLearnCodeData(getView(), jsonObject.getJSONObject("key"),
                            getView().modelid, getView().id, false);
                    getView().showToast("学习成功");
                } else {
                    getView().showToast(info);
                }
            } catch (JSONException e) {
                getView().showToast("学习失败");
                e.printStackTrace();
            }
            // Loading is hidden after both the success and failure paths, but not when the view is
            // already gone.
            getView().hideLoading();
        }
    }
}
