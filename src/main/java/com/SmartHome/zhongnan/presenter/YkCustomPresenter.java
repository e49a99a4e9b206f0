/*
 * Manages a grid of user-defined infrared remote keys for one remote device. It loads the device's
 * keys from the server, sends a key's stored code over MQTT when the key is tapped, and lets the
 * user add, rename, relearn or delete keys through dialogs. Each of the four server calls runs in
 * an AsyncTask whose onPostExecute parses a JSON reply with a "success" flag and then changes the
 * shared list behind the grid adapter. After a successful load, the list ends with a placeholder
 * model whose id is "-1", and the click handlers treat it as the add-key cell. A learned infrared
 * code arrives later as an EventBus message, so registerEventBus must have been called for
 * learning to fill the code field.
 */
package com.SmartHome.zhongnan.presenter;

import android.content.DialogInterface;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;

import com.SmartHome.zhongnan.BasePresenter;
import com.SmartHome.zhongnan.R;
import com.SmartHome.zhongnan.adapter.YKCustomGridAdapter;
import com.SmartHome.zhongnan.contract.YkCustomContract;
import com.SmartHome.zhongnan.model.YKCenterModel;
import com.SmartHome.zhongnan.model.YKCustomModel;
import com.SmartHome.zhongnan.model.manager.YKManager;
import com.SmartHome.zhongnan.util.EventMessage;
import com.SmartHome.zhongnan.util.Manager.MqttManager;
import com.SmartHome.zhongnan.util.Manager.NetManager;
import com.SmartHome.zhongnan.util.YKCenter.IDeviceControllerListener;
import com.SmartHome.zhongnan.view.Activity.YkCustomActivity;
import com.SmartHome.zhongnan.widget.MAlertDialog;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONObject;

public class YkCustomPresenter extends BasePresenter<YkCustomContract.View>implements YkCustomContract.Presenter {
    /**
     * Narrows the contract view to the concrete activity, so the presenter can read its id field
     * and use it as a Context for inflaters, dialogs and connectivity checks.
     */
    @Override
    public YkCustomActivity getView(){
        return (YkCustomActivity)super.getView();
    }
    /**
     * Backing data for the grid adapter: the server's keys come first, and the load and add tasks
     * keep the add placeholder as the last element.
     */
    private List<YKCustomModel> list = new ArrayList<>();
    /**
     * The add-key placeholder, created once in initYKCustom; the add task moves it back to the end
     * whenever a key is added.
     */
    private YKCustomModel addykCustomModel;
    private YKCustomGridAdapter adapter;
    /**
     * keyName, keyCode and learn point at the views of whichever add or edit dialog was opened
     * last, because the learn event handler writes into them from outside that dialog's callbacks.
     */
    private EditText keyName;
    private EditText keyCode;
    private Button learn;
    /**
     * Written only by getStatu, from YKManager's online lookup for this screen's device.
     */
    private boolean online;
    /**
     * True from the moment the user confirms a learn prompt until a timeout or a learned code
     * arrives; onEventMainThread ignores learn events while it is false.
     */
    private boolean islearn = false;
    /**
     * The add or edit dialog created most recently; learn events are applied only while it is
     * showing.
     */
    private MAlertDialog dialog;

    /**
     * Needs the view attached, since it builds the adapter with the activity as Context and hands
     * it to the view before any data exists; the grid stays empty until the load task fills list
     * and notifies the adapter.
     */
    @Override
    public void initYKCustom(int id) {
        // placeholder item with id "-1" acts as the "add key" cell
        addykCustomModel = new YKCustomModel();
        // "-1" is the marker that the click and long-click handlers compare against to tell the
        // add cell apart from real keys.
        addykCustomModel.setId("-1");
        // The adapter receives this presenter's list; every task changes that list and then calls
        // notifyDataSetChanged.
        adapter = new YKCustomGridAdapter(getView(), list);
        getView().setGridAdapter(adapter);
        // Starts the load asynchronously and returns at once; with no network it only shows an
        // error toast and loads nothing.
        getCustom(id);
    }

    /**
     * Reconnects MQTT, registers a listener that reruns getStatu on each device state update, then
     * runs getStatu once directly so the indicator is set before the first update.
     */
    @Override
    public void refreshYKOnline() {
        MqttManager.getMqttManager().reConnect();
        // The listener does not look at which device changed; it simply rechecks this screen's
        // device.
        MqttManager.getMqttManager().setOnDeviceControllerListener(new IDeviceControllerListener() {
            @Override
            public void updateDeviceState(YKCenterModel ykCenterModel) {
                getStatu();
            }
        });
        getStatu();
    }

    /**
     * Sets the online flag and the view's online or offline display from whether YKManager has an
     * online entry for the activity's device id. The null check makes a callback that arrives with
     * no view attached do nothing.
     */
    public void getStatu(){
        if(getView()==null){
            return;
        }
        if (YKManager.getykManager().getDeviceOnline(getView().id) != null) {
            online = true;
            getView().setOnline();
        } else {
            online = false;
            getView().setOffline();
        }
    }

    /**
     * Pair with unregisterEventBus, because EventBus keeps a reference to this presenter while it
     * is registered.
     */
    @Override
    public void registerEventBus(){
        EventBus.getDefault().register(this);
    }

    @Override
    public void unregisterEventBus(){
    EventBus.getDefault().unregister(this);
    }

    /**
     * Runs on the main thread, so it can touch dialog views directly. It acts only on the
     * learn-refresh action, only while a key dialog is showing, and only while a learn is in
     * progress.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(EventMessage msg) {
        if (msg.getAction().equals("com.SmartHome.zhongnanREFRESH_YK_LEARN") && dialog != null && dialog.isShowing()) {
            if (islearn) {
                // Reads the "learn_code" entry, defaulting to an empty string.
                String code = (String) msg.get("learn_code", "");
                // A timeout ends learning and re-enables the learn button but leaves the code
                // field unchanged, so any code already there is kept.
                if ("IR_LEARN_TIMEOUT".equals(code)) {
                    islearn = false;
                    learn.setEnabled(true);
                    learn.setText("学习");
                } else if (!"IR_LEARN_START".equals(code)) {
                    islearn = false;
                    learn.setEnabled(true);
                    learn.setText("学习");
                    keyCode.setText(code);
                }
            }
        }
    }

    /**
     * Builds the tap handler once; the remote center model is looked up by the activity id here
     * and captured, so every later tap uses that same object.
     */
    @Override
    public void initOnItemClickListener() {
        final YKCenterModel ykCenterModel = YKManager.getykManager().getDevicebyID(getView().id);
        AdapterView.OnItemClickListener listener = new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                YKCustomModel ykCustomModel = (YKCustomModel) adapter.getItem(i);
                // Tapping a real key sends its stored code to the remote center through MQTT with
                // no server round trip.
                if (!"-1".equals(ykCustomModel.getId())) {
                    MqttManager.getMqttManager().operate(ykCenterModel, ykCustomModel.getCode());
                } else if ("-1".equals(ykCustomModel.getId())) {
                    // The add cell opens a fresh dialog whose views replace the presenter's shared
                    // fields, so learn events now target this dialog.
                    View customAlert = LayoutInflater.from(getView()).inflate(R.layout.custom_alert, null);
                    keyName = (EditText) customAlert.findViewById(R.id.custom_key_name);
                    keyCode = (EditText) customAlert.findViewById(R.id.custom_key_code);
                    learn = (Button) customAlert.findViewById(R.id.learn_btn);
                    MAlertDialog.Builder builder = new MAlertDialog.Builder(getView())
                            .setTitle("添加按键")
                            .setContentView(customAlert)
                            .setPositiveButton(R.string.btn_ok, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    // Validation runs in order: empty name, then a name already
                                    // used by any model in list, then empty code. Each failure
                                    // shows a toast and returns before the explicit dismiss and
                                    // the addCustom call.
                                    if ("".equals(keyName.getText().toString())) {
                                        getView().showToast("请输入按键名");
                                        return;
                                    } else if (isSameKeyName(keyName.getText().toString())) {
                                        getView().showToast("按键名不能重复");
                                        return;
                                    } else if ("".equals(keyCode.getText().toString())) {
                                        getView().showToast("您还没学习红外码呢，先学习吧");
                                        return;
                                    }
                                    dialogInterface.dismiss();
                                    // The request is keyed by the remote device id parsed from the
                                    // activity; the server assigns the new key's own id, which
                                    // addCustomTask reads from the reply.
                                    addCustom(Integer.parseInt(getView().id), keyName.getText().toString(), keyCode.getText().toString());
                                }
                            })
                            .setNegativeButton(R.string.btn_cancel, null);
                    // Learning needs two steps: this prompt explains how to aim the remote, and
                    // only its confirm button sets islearn, disables the learn button and asks
                    // MQTT to start learning.
                    learn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            new MAlertDialog.Builder(getView())
                                    .setTitle(R.string.remind_msg)
                                    .setMessage("在遥控中心指示灯快速闪动后，用遥控器对着红外中心按想要学习的功能键")
                                    .setPositiveButton(R.string.btn_i_know, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialogInterface, int i) {
                                            dialogInterface.dismiss();
                                            islearn = true;
                                            learn.setText("正在学习..");
                                            learn.setEnabled(false);
                                            // No code comes back from this call; onEventMainThread
                                            // later clears islearn and fills the code field.
                                            MqttManager.getMqttManager().YKLearn(ykCenterModel);
                                        }
                                    })
                                    .setNegativeButton(R.string.btn_cancel, null)
                                    .create()
                                    .show();
                        }
                    });
                    // Kept in a field so onEventMainThread can check that this dialog is still
                    // showing before writing into its views.
                    dialog = builder.create();
                    dialog.show();
                }
            }
        };
        getView().setOnItemClickListener(listener);
    }

    /**
     * Scans list, placeholder included, and returns true at the first model whose name equals the
     * given one exactly. With keys "TV" and "Fan", "TV" is rejected but "tv" passes, since equals
     * is case-sensitive.
     */
    public boolean isSameKeyName(String keyname) {
        Iterator<YKCustomModel> iter = list.iterator();
        while (iter.hasNext()) {
            YKCustomModel model = iter.next();
            boolean same = keyname.equals(model.getKeyName());
            if (same) {
                return true;
            }
        }
        return false;
    }

    /**
     * Same scan, but a match is ignored when it belongs to the key being edited, compared by id.
     * Editing id "7" named "TV" and keeping "TV" passes; renaming it to "Fan", held by id "8",
     * fails.
     */
    public boolean isSameEditKeyName(String keyname, String id) {
        Iterator<YKCustomModel> iter = list.iterator();
        while (iter.hasNext()) {
            YKCustomModel model = iter.next();
            boolean same = keyname.equals(model.getKeyName());
            if (same && !id.equals(model.getId())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Long-pressing a real key opens a menu with edit and delete buttons. Long-pressing the add
     * cell does nothing, but the handler still returns true, which consumes the long press.
     */
    @Override
    public void initOnItemLongClickListener() {
        final YKCenterModel ykCenterModel = YKManager.getykManager().getDevicebyID(getView().id);
        AdapterView.OnItemLongClickListener listener = new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Final so the nested dialog callbacks can still use the selected model after this
                // callback returns.
                final YKCustomModel ykCustomModel = (YKCustomModel) adapter.getItem(i);
                if (!"-1".equals(ykCustomModel.getId())) {
                    View delete = LayoutInflater.from(getView()).inflate(R.layout.layout_edit_custom, null);
                    final MAlertDialog alertDialog = new MAlertDialog.Builder(getView())
                            .setContentView(delete)
                            .setCanceledOnTouchOutside(true)
                            .create();

                    ((Button) delete.findViewById(R.id.btnAddDeviceTimer)).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            alertDialog.dismiss();
                            View customAlert = LayoutInflater.from(getView()).inflate(R.layout.custom_alert, null);
                            keyName = (EditText) customAlert.findViewById(R.id.custom_key_name);
                            keyCode = (EditText) customAlert.findViewById(R.id.custom_key_code);
                            learn = (Button) customAlert.findViewById(R.id.learn_btn);
                            keyName.setText(ykCustomModel.getKeyName());
                            keyCode.setText(ykCustomModel.getCode());
                            MAlertDialog.Builder builder = new MAlertDialog.Builder(getView())
                                    .setTitle("修改按键")
                                    .setContentView(customAlert)
                                    .setPositiveButton(R.string.btn_ok, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialogInterface, int i) {
                                            if ("".equals(keyName.getText().toString())) {
                                                getView().showToast("请输入按键名");
                                                return;
                                            } else if (isSameEditKeyName(keyName.getText().toString(), ykCustomModel.getId())) {
                                                getView().showToast("按键名不能重复");
                                                return;
                                            } else if ("".equals(keyCode.getText().toString())) {
                                                getView().showToast("您还没学习红外码呢，先学习吧");
                                                return;
                                            }
                                            dialogInterface.dismiss();
                                            // The key's string id is parsed to int for the
                                            // request; editCustomTask later finds the model again
                                            // by comparing "" + id with each model id.
                                            editCustom(Integer.parseInt(ykCustomModel.getId()), keyName.getText().toString(), keyCode.getText().toString());
                                        }
                                    })
                                    .setNegativeButton(R.string.btn_cancel, null);
                            // Same learn flow as the add dialog, reusing the remote center
                            // captured when this long-click listener was built.
                            learn.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    new MAlertDialog.Builder(getView())
                                            .setTitle(R.string.remind_msg)
                                            .setMessage("在遥控中心指示灯快速闪动后，用遥控器对着红外中心按想要学习的功能键")
                                            .setPositiveButton(R.string.btn_i_know, new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialogInterface, int i) {
                                                    dialogInterface.dismiss();
                                                    islearn = true;
                                                    learn.setText("正在学习..");
                                                    learn.setEnabled(false);
                                                    MqttManager.getMqttManager().YKLearn(ykCenterModel);
                                                }
                                            })
                                            .setNegativeButton(R.string.btn_cancel, null)
                                            .create()
                                            .show();
                                }
                            });
                            // Replaces the field so learn events go to this edit dialog.
                            dialog = builder.create();
                            dialog.show();
                        }
                    });

                    ((Button) delete.findViewById(R.id.btnAddSceneTimer)).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            alertDialog.dismiss();
                            new MAlertDialog.Builder(getView())
                                    .setTitle(R.string.remind_msg)
                                    .setMessage("您确定要删除该按键吗？")
                                    .setPositiveButton(R.string.btn_ok, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialogInterface, int i) {
                                            dialogInterface.dismiss();
                                            deleteCustom(Integer.parseInt(ykCustomModel.getId()));
                                        }
                                    })
                                    .setNegativeButton(R.string.btn_cancel, null)
                                    .create()
                                    .show();
                        }
                    });
                    // Only the menu is shown here; the edit and delete dialogs are created on
                    // demand from its buttons.
                    alertDialog.show();
                }
                return true;
            }
        };
        getView().setOnItemLongClickListerer(listener);
    }

    /**
     * All four request helpers follow one pattern: check connectivity with the activity as
     * Context, then start a task, or else show a network error toast and drop the request.
     */
    private void getCustom(int id) {
        if (NetManager.getNetManager().isNetworkAvailable(getView())) {
            new getCustomTask(id).execute();
        } else {
            getView().showToast("网络异常");
        }
    }

    private void addCustom(int ir_id, String name, String code) {
        if (NetManager.getNetManager().isNetworkAvailable(getView())) {
            new addCustomTask(ir_id, name, code).execute();
        } else {
            getView().showToast("网络异常");
        }
    }

    private void editCustom(int code_id, String name, String code) {
        if (NetManager.getNetManager().isNetworkAvailable(getView())) {
            new editCustomTask(code_id, name, code).execute();
        } else {
            getView().showToast("网络异常");
        }
    }

    private void deleteCustom(int code_id){
        if(NetManager.getNetManager().isNetworkAvailable(getView())){
            new deleteCustomTask(code_id).execute();
        }else{
            getView().showToast("网络异常");
        }
    }

    /**
     * Raw AsyncTask: the network call's result arrives as Object and onPostExecute converts it
     * with toString.
     */
    private class getCustomTask extends AsyncTask {
        private int ir_id;

        public getCustomTask(int id) {
            ir_id = id;
        }

        @Override
        protected void onPreExecute() {
            // Runs on the UI thread before the background work begins.
            getView().showLoading();
        }

        @Override
        protected Object doInBackground(Object[] objects) {
            // Only the blocking network call runs on the background thread; all list and view
            // changes wait for onPostExecute on the UI thread.
            return NetManager.getNetManager().getCustomIr(ir_id);
        }

        @Override
        protected void onPostExecute(Object o) {
            // When the view is gone, the result is dropped, and the loading indicator is not
            // hidden.
            if (getView() != null) {
                getView().hideLoading();
                String result = o.toString();
                // The literal "SERVER_EXCEPTION" is treated as a failed request; any other text is
                // parsed as JSON.
                if (result.equals("SERVER_EXCEPTION")) {
                    getView().showToast(getView().getString(R.string.internet_exception));
                } else {
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        boolean success = jsonObject.getBoolean("success");
                        if (success) {
                            JSONArray code_list = jsonObject.getJSONArray("code_list");
                            // Each entry must supply "id", "code" and "name". A missing key makes
                            // getString throw, the catch below shows a generic error toast, and
                            // entries already added stay in list.
                            for (int i = 0; i < code_list.length(); i++) {
                                JSONObject jsonObject1 = code_list.getJSONObject(i);
                                YKCustomModel temp = new YKCustomModel();
                                temp.setId(jsonObject1.getString("id"));
                                temp.setCode(jsonObject1.getString("code"));
                                temp.setKeyName(jsonObject1.getString("name"));
                                list.add(temp);
                            }
                            // Checked before the placeholder is appended, so an empty server list
                            // shows the empty view while the grid still gets the add cell.
                            if (list.size() > 0) {
                                getView().hideEmpty();
                            } else {
                                getView().showEmpty();
                            }
                            // Appended after the loaded keys, so the add cell comes last.
                            list.add(addykCustomModel);
                            adapter.notifyDataSetChanged();
                        } else {
                            // When success is false, the server's "info" text is shown as it is.
                            getView().showToast(jsonObject.getString("info"));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        getView().showToast(getView().getString(R.string.exception));
                    }
                }
            }
        }
    }

    private class addCustomTask extends AsyncTask {
        private int ir_id;
        private String name;
        private String code;

        public addCustomTask(int ir_id, String name, String code) {
            this.ir_id = ir_id;
            this.name = name;
            this.code = code;
        }

        @Override
        protected void onPreExecute() {
            getView().showLoading();
        }

        @Override
        protected Object doInBackground(Object[] objects) {
            // ir_id here is the remote device id, not a key id.
            return NetManager.getNetManager().addCustomIr(ir_id, name, code);
        }

        @Override
        protected void onPostExecute(Object o) {
            if (getView() != null) {
                getView().hideLoading();
                String result = o.toString();
                if (result.equals("SERVER_EXCEPTION")) {
                    getView().showToast(getView().getString(R.string.internet_exception));
                } else {
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        boolean success = jsonObject.getBoolean("success");
                        if (success) {
                            // The new key takes the id from the reply. The placeholder is removed
                            // and then appended after the new model, so [A, B, add] becomes [A, B,
                            // C, add].
                            String id = jsonObject.getString("id");
                            list.remove(addykCustomModel);
                            YKCustomModel model = new YKCustomModel();
                            model.setId(id);
                            model.setKeyName(name);
                            model.setCode(code);
                            list.add(model);
                            list.add(addykCustomModel);
                            adapter.notifyDataSetChanged();
                            getView().showToast(jsonObject.getString("info"));
                            if (list.size() > 0) {
                                getView().hideEmpty();
                            } else {
                                getView().showEmpty();
                            }
                        } else {
                            getView().showToast(jsonObject.getString("info"));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        getView().showToast(getView().getString(R.string.exception));
                    }
                }
            }
        }
    }

    private class editCustomTask extends AsyncTask {
        private int id;
        private String name;
        private String code;

        public editCustomTask(int id, String name, String code) {
            this.id = id;
            this.name = name;
            this.code = code;
        }

        @Override
        protected void onPreExecute() {
            getView().showLoading();
        }

        @Override
        protected Object doInBackground(Object[] objects) {
            return NetManager.getNetManager().editCustomIr(id, name, code);
        }

        @Override
        protected void onPostExecute(Object o) {
            if (getView() != null) {
                getView().hideLoading();
                String result = o.toString();
                if (result.equals("SERVER_EXCEPTION")) {
                    getView().showToast(getView().getString(R.string.internet_exception));
                } else {
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        boolean success = jsonObject.getBoolean("success");
                        if (success) {
                            // Changes in place each model whose id string equals "" + id; for
                            // example, id 12 matches "12". The loop does not stop at the first
                            // match.
                            Iterator<YKCustomModel> iter = list.iterator();
                            while (iter.hasNext()) {
                                YKCustomModel model = iter.next();
                                if (model.getId().equals("" + id)) {
                                    model.setKeyName(name);
                                    model.setCode(code);
                                }
                            }
                            // Only the adapter is refreshed; the empty view is left alone because
                            // an edit does not change the number of keys.
                            adapter.notifyDataSetChanged();
                            getView().showToast(jsonObject.getString("info"));
                        } else {
                            getView().showToast(jsonObject.getString("info"));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        getView().showToast(getView().getString(R.string.exception));
                    }
                }
            }
        }
    }

    private class deleteCustomTask extends AsyncTask{
        private int id;
        public deleteCustomTask(int id){
            this.id = id;
        }

        @Override
        protected void onPreExecute() {
            getView().showLoading();
        }

        @Override
        protected Object doInBackground(Object[] objects) {
            return NetManager.getNetManager().deleteCustomIr(id);
        }

        @Override
        protected void onPostExecute(Object o) {
            if (getView() != null) {
                getView().hideLoading();
                String result = o.toString();
                if (result.equals("SERVER_EXCEPTION")) {
                    getView().showToast(getView().getString(R.string.internet_exception));
                } else {
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        boolean success = jsonObject.getBoolean("success");
                        if (success) {
                            // Removes the first model whose id string matches and then leaves the
                            // loop. The break is needed because calling next after list.remove
                            // would throw ConcurrentModificationException.
                            Iterator<YKCustomModel> iter = list.iterator();
                            while(iter.hasNext()){
                                YKCustomModel model = iter.next();
                                if(model.getId().equals(""+id)){
                                    list.remove(model);
                                    break;
                                }
                            }
                            adapter.notifyDataSetChanged();
                            getView().showToast(jsonObject.getString("info"));
                            // The threshold is 1, not 0, because the add placeholder is still in
                            // list. Deleting the last real key leaves [add], size 1, so the empty
                            // view is shown.
                            if (list.size() > 1) {
                                getView().hideEmpty();
                            } else {
                                getView().showEmpty();
                            }
                        } else {
                            getView().showToast(jsonObject.getString("info"));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        getView().showToast(getView().getString(R.string.exception));
                    }
                }
            }
        }
    }
}
