/*
 * Drives the device list screen. It groups the current family's devices into one list section per
 * gateway and opens a per-device action menu when a row is tapped, with actions for door-lock
 * password setup, door alert users, key button binding, renaming, moving rooms, deleting and the
 * alarm linkage switch. Network calls run in AsyncTasks or bare threads through NetManager, device
 * commands go out through MqttManager, and local caches are rewritten through DaoHelper and
 * SPManager. Every menu action reads the shared deviceModel field, which is set when a row is
 * tapped. initGateway creates the adapter that the EventBus handler and the rename task later use,
 * so it must run before either of them.
 */
package com.SmartHome.zhongnan.presenter;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;

import com.SmartHome.zhongnan.BasePresenter;
import com.SmartHome.zhongnan.R;
import com.SmartHome.zhongnan.adapter.ListAdapter;
import com.SmartHome.zhongnan.adapter.ViewHolder;
import com.SmartHome.zhongnan.contract.DeviceContract;
import com.SmartHome.zhongnan.greendao.DaoHelper;
import com.SmartHome.zhongnan.greendao.model.GatewayInfo;
import com.SmartHome.zhongnan.greendao.model.RoomInfo;
import com.SmartHome.zhongnan.model.BaseSceneModel;
import com.SmartHome.zhongnan.model.DeviceModel;
import com.SmartHome.zhongnan.model.FamilyModel;
import com.SmartHome.zhongnan.model.GatewayModel;
import com.SmartHome.zhongnan.model.Key4Model;
import com.SmartHome.zhongnan.model.MqttOperation;
import com.SmartHome.zhongnan.model.RoomModel;
import com.SmartHome.zhongnan.model.manager.DeviceManager;
import com.SmartHome.zhongnan.model.manager.FamilyManager;
import com.SmartHome.zhongnan.model.manager.RoomManager;
import com.SmartHome.zhongnan.model.manager.UserManager;
import com.SmartHome.zhongnan.util.Category;
import com.SmartHome.zhongnan.util.EventMessage;
import com.SmartHome.zhongnan.util.Manager.MqttManager;
import com.SmartHome.zhongnan.util.Manager.NetManager;
import com.SmartHome.zhongnan.util.Manager.SPManager;
import com.SmartHome.zhongnan.util.Tools;
import com.SmartHome.zhongnan.view.Activity.DeviceActivity;
import com.SmartHome.zhongnan.view.Activity.TimerDevActivity;
import com.SmartHome.zhongnan.widget.MAlertDialog;
import com.SmartHome.zhongnan.widget.PullToRefreshLayout;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import javax.annotation.Nullable;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DevicePresenter extends BasePresenter implements DeviceContract.Presenter {

    /**
     * Created in initGateway and null until then; the EventBus handler, the rename task and the
     * move-room action all call it without a null check.
     */
    private ListAdapter listAdapter;
    /**
     * Holds one Category per gateway. The same list object is cleared and refilled on
     * GET_DEV_COMPLETE, so the adapter built over it sees every change.
     */
    private List<Category> listCategorys = new ArrayList<>();
    /**
     * The row last tapped. Menu dialogs read this field when their buttons are pressed rather than
     * capturing a local copy, so the value current at press time is the one acted on.
     */
    private DeviceModel deviceModel;
    /**
     * Cast from deviceModel when the key-setting dialog opens; setKey4Text and the per-button
     * listeners read it from here.
     */
    private Key4Model key4Model;
    /**
     * The spinner index picked in the move-room dialog. It starts at 0 and is overwritten by
     * onItemSelected.
     */
    private int roomPosition = 0;
    /**
     * Request bodies built on the UI thread and then read by the background threads that send
     * them.
     */
    private JSONObject jsonRemove, jsonSave;
    /**
     * The alarm switch of the most recently opened menu, which the GET_DEV_LINKAGE_COMPLETE
     * handler updates.
     */
    private Switch swAlarm;
    /**
     * Set to true by a touch on the switch and to false before the event handler moves it, so the
     * change listener can tell a user toggle from a programmatic setChecked.
     */
    private boolean isHandOperate;
    /**
     * A new value is made on each send request and is later passed to ValidateTask. It stays null
     * if no code was ever requested.
     */
    private String session;
    /**
     * These always point at the buttons of the most recently inflated password or key dialog,
     * because each dialog reassigns them.
     */
    private Button btnSendValidationCode, btnKey41, btnKey42, btnKey43, btnKey44, btnKey45, btnKey46;
    /**
     * The password dialog, kept so that editDoorPass can dismiss it once the server replies.
     */
    private MAlertDialog alertdialog;

    /**
     * Narrows the base view to DeviceActivity. The cast throws ClassCastException if the presenter
     * is attached to any other view type.
     */
    @Override
    public DeviceActivity getView() {
        return (DeviceActivity) super.getView();
    }

    /**
     * 给手机发送短信
     */
    public void sendValidationCode() {
        // The session is the user name followed by a random UUID, so each request gets a distinct
        // session that ValidateTask must send back.
        session = UserManager.getUserManager().getCurrentUser(getView()).username + UUID.randomUUID().toString();
        // The current user's name is passed as the phone argument.
        new SendShortMessage(session, UserManager.getUserManager().getCurrentUser(getView()).username).execute();
    }

    /**
     * Length of the resend countdown in ticks. currentTime counts down from it and is reset to it
     * when the countdown ends.
     */
    private final int TOTAL_TIME = 60;
    private int currentTime = 60;
    /**
     * Bound to the looper of the thread that builds the presenter. handleMessage adds nothing, so
     * the handler only serves post and postDelayed.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
        }
    };

    /**
     * 使验证码按钮开始倒计时
     */
    private void startTimeing() {
        // The runnable reposts itself every 1000 ms. Starting from 60, the first run disables the
        // button and shows 59. After the tick that shows 0, the next run re-enables the button and
        // resets the count to 60, so the button is blocked for about 60 seconds.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                // Ends the repost chain once the activity is gone, so the loop stops touching a
                // dead view.
                if (getView() == null) {
                    return;
                }
                if (currentTime > 0) {
                    disableValidation();
                    currentTime--;
                    setValidateTime(currentTime);
                    mHandler.postDelayed(this, 1000);
                } else {
                    enableValidation();
                    currentTime = TOTAL_TIME;
                    enableValidation();
                }
            }
        });
    }

    /**
     * Asks the server to send a verification code. The reply is either the literal
     * SERVER_EXCEPTION or a JSON object with an integer result and an info text.
     */
    class SendShortMessage extends AsyncTask {

        private String session, phone;

        public SendShortMessage(String session, String phone) {
            this.session = session;
            this.phone = phone;
        }

        @Override
        protected void onPreExecute() {
            // Shows the loading indicator, which onPostExecute hides unless the view is already
            // gone.
            getView().showLoading();
        }

        @Override
        protected Object doInBackground(Object[] params) {
            return NetManager.getNetManager().sendShortMessageByDoorLock(session, phone);
        }

        @Override
        protected void onPostExecute(Object result) {
            // The view can be detached while the request runs. In that case the result is dropped
            // and the loading indicator is left to the dead view.
            if (getView() == null) {
                return;
            }
            getView().hideLoading();
            String resultStr = result.toString();
            if (resultStr.equals("SERVER_EXCEPTION")) {
                getView().showToast(R.string.internet_exception);
            } else {
                try {
                    JSONObject obj = new JSONObject(resultStr);
                    int resultCode = obj.getInt("result");
                    // Only result 1 starts the countdown. The server's info text is shown whether
                    // the send succeeded or not.
                    if (resultCode == 1) {
                        // 验证码发送成功
                        startTimeing();
                    }
                    String info = obj.getString("info");
                    getView().showLongToast(info);
                } catch (Exception e) {
                    e.printStackTrace();
                    getView().showToast(R.string.exception);
                }
            }
        }
    }

    /**
     * Runs on every countdown tick, so the button stays disabled and greyed out for the whole
     * countdown.
     */
    public void disableValidation() {
        btnSendValidationCode.setEnabled(false);
        btnSendValidationCode.setTextColor(getView().getResources().getColor(R.color.light_gray));
    }

    /**
     * For example, 59 becomes "59" followed by the validation_time string.
     */
    public void setValidateTime(int time) {
        btnSendValidationCode.setText(time + getView().getString(R.string.validation_time));
    }

    /**
     * Restores the enabled state, the normal text color and the original label.
     */
    public void enableValidation() {
        btnSendValidationCode.setEnabled(true);
        btnSendValidationCode.setTextColor(getView().getResources().getColor(R.color.btn_send_validation_tx));
        btnSendValidationCode.setText(getView().getString(R.string.btn_send_validation_code));
    }

    /**
     * 校验短信验证码
     */
    class ValidateTask extends AsyncTask {

        /**
         * These values are captured when the task is built, so later taps that change the
         * presenter's deviceModel do not affect this run.
         */
        private String session, phone, code;
        private DeviceModel deviceModel;
        private String pwd;

        public ValidateTask(String session, String phone, String code, DeviceModel deviceModel, String pwd) {
            this.session = session;
            this.phone = phone;
            this.code = code;
            this.deviceModel = deviceModel;
            this.pwd = pwd;
        }

        @Override
        protected void onPreExecute() {
            getView().showLoading();
        }

        @Override
        protected Object doInBackground(Object[] params) {
            // Sends the session from the send step together with the user-entered code.
            return NetManager.getNetManager().validateShortMessage(session, phone, code);
        }

        @Override
        protected void onPostExecute(Object result) {
            if (getView() == null) {
                return;
            }
            getView().hideLoading();
            String resultStr = result.toString();
            if (resultStr.equals("SERVER_EXCEPTION")) {
                getView().showToast(R.string.internet_exception);
            } else {
                try {
                    JSONObject obj = new JSONObject(resultStr);
                    int resultCode = obj.getInt("result");
                    // On result 1 the task chains straight into the password change for the same
                    // device and password. Only a failure shows the info text here; on success,
                    // editDoorPass shows its own.
                    if (resultCode == 1) {

                        // 验证码校验成功
                        new editDoorPass(deviceModel.mac, pwd, deviceModel).execute();
                    } else {
                        String info = obj.getString("info");
                        getView().showLongToast(info);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    getView().showToast(R.string.exception);
                }
            }
        }
    }

    /**
     * Sets the door lock password on the server. On success it rewrites the device's entry in the
     * cached gateway equipment string and sets the in-memory pass field to the literal "true".
     */
    class editDoorPass extends AsyncTask {
        private String mac;
        private String pass;
        private DeviceModel deviceModel;

        public editDoorPass(String mac, String pass, DeviceModel deviceModel) {
            this.mac = mac;
            this.pass = pass;
            this.deviceModel = deviceModel;
        }

        @Override
        protected void onPreExecute() {
            getView().showLoading();
        }

        @Override
        protected Object doInBackground(Object[] params) {
            // Sends the lock's mac and the new password in plain form to NetManager.
            return NetManager.getNetManager().editDoorPass(mac, pass);
        }

        @Override
        protected void onPostExecute(Object result) {
            if (getView() == null) {
                return;
            }
            getView().hideLoading();
            String resultStr = result.toString();
            // The password dialog is dismissed as soon as any reply arrives, before the reply is
            // checked.
            alertdialog.dismiss();
            if (resultStr.equals("SERVER_EXCEPTION")) {
                getView().showToast(R.string.internet_exception);
            } else {
                try {
                    JSONObject obj = new JSONObject(resultStr);
                    // info is required. getString throws when it is missing, and control goes to
                    // the catch.
                    String info = obj.getString("info");
                    getView().showLongToast(info);
                    // Throws when "success" is missing or not a boolean, and the catch then skips
                    // the cache update below. A false value also skips it.
                    if (!obj.getBoolean("success")) {
                        return;
                    }
                    // The cached gateway record is looked up by the device's gateway uuid. If no
                    // record is cached, only the server-side change stands.
                    GatewayInfo gatewayInfo = DaoHelper.getHelper().queryGatewayfromUuid(getView(), deviceModel.gateway.uuid);
                    if (gatewayInfo != null) {
                        // The equipment string is a list of entries joined by "&&", and each entry
                        // has fields joined by "_jshouse_". This key matches the name, type and
                        // mac fields. For example, "Front_jshouse_door_lock_1_jshouse_AB12"
                        // matches any entry that contains that text.
                        String dev = deviceModel.name + "_jshouse_" + deviceModel.type + "_jshouse_" + deviceModel.mac;
                        String[] devCollect = gatewayInfo.getEquipment().split("&&");
                        String newDevCollect = "";
                        for (String device : devCollect) {
                            if (device.contains(dev)) {
                                String[] str = device.split("_jshouse_");
                                // The fourth field is set to "true". An entry with fewer than four
                                // fields throws ArrayIndexOutOfBoundsException, which the catch
                                // below turns into the exception toast.
                                str[3] = "true";
                                String newdd = "";
                                // Joins the fields back with "_jshouse_", adding no trailing
                                // separator after the last field.
                                for (int i = 0; i < str.length; i++) {
                                    if (i == str.length - 1) {
                                        newdd += str[i];
                                    } else {
                                        newdd += str[i] + "_jshouse_";
                                    }
                                }
                                device = newdd;
                            }
                            // Every entry, changed or not, gets a trailing "&&". String.split
                            // drops trailing empty strings, so "a&&b&&" splits back into just a
                            // and b on the next pass.
                            newDevCollect += device + "&&";
                        }
                        gatewayInfo.setEquipment(newDevCollect);
                        DaoHelper.getHelper().save(getView(), gatewayInfo, 2);
                        // update devermodel
                        deviceModel.pass = "true";
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    getView().showToast(R.string.exception);
                }
            }
        }
    }

    /**
     * 根据当前场所获取房间中的设备信息
     */
    @Override
    public void initGateway() {
        // Without a current family the empty state is shown and the method returns before the
        // adapter and click listener are created.
        FamilyModel familyModel = FamilyManager.getFamilyManager().getCurrentFamily();
        if (familyModel == null) {
            notifyEmpty();
            return;
        }
        // Each gateway becomes a section titled with its name, and its devices are copied into a
        // new list first. Items are appended to listCategorys without clearing it.
        for (GatewayModel gatewayModel : familyModel.gateways) {
            Category category = new Category(gatewayModel.name);
            List list = new ArrayList();
            list.addAll(gatewayModel.devices);
            category.addAll(list);
            listCategorys.add(category);
        }

        // deligate adapter
        listAdapter = new ListAdapter(getView(), listCategorys, R.layout.lv_device_item) {

            @Override
            public void convert(ViewHolder holder, Object o) {
                // Items passed to convert are cast to DeviceModel. The icon depends on the type,
                // the current value and lightIndex, so rows of the same type can show different
                // pictures.
                DeviceModel deviceModel = (DeviceModel) o;
                ImageView imgView = (ImageView) holder.getView(R.id.ivImg);
                imgView.setImageResource(DeviceManager.getDeviceManager().getDevPicture(
                        deviceModel.type, deviceModel.value, deviceModel.lightIndex));
                // The room label is only written when the device has a room.
                if (deviceModel.room != null) {
                    ((TextView) holder.getView(R.id.tvItemSub)).setText(deviceModel.room.name);
                }
                ((TextView) holder.getView(R.id.tvItem)).setText(deviceModel.name);
                ((TextView) holder.getView(R.id.tvItemInfo)).setText(DeviceManager
                        .getDeviceManager().getDevTypeName(deviceModel.type));
            }
        };
        // Hands the adapter to the activity's list.
        getView().setListAdapter(listAdapter);

        // item点击事件
        final AdapterView.OnItemClickListener clickListener = new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, final int position,
                                    long id) {
                // Stored in the field, which every button of the menu below reads when pressed.
                deviceModel = (DeviceModel) listAdapter.getItem(position);
                // Only a family the user owns gets the action menu. Any other family gets the
                // no-permission dialog in the else branch.
                if (FamilyManager.getFamilyManager().getCurrentFamily().isMyFamily) {
                    final LayoutInflater layoutInflater = getView().getLayoutInflater();
                    final View menusView = layoutInflater.inflate(R.layout.layout_device_menu, null);
                    MAlertDialog.Builder menusBuilder = new MAlertDialog.Builder(getView())
                            .setTitle(getView().getString(R.string.tv_device_menu))
                            .setContentView(menusView).setCanceledOnTouchOutside(true);
                    // The title becomes the name plus the last four characters of the mac. For
                    // example, "Hall" with mac "00124B0012345678" gives "Hall(5678)". The mac must
                    // be longer than four characters.
                    if (!("").equals(deviceModel.name) && !("").equals(deviceModel.mac)
                            && deviceModel.mac.length() > 4) {
                        menusBuilder.setTitle(deviceModel.name
                                + "("
                                + deviceModel.mac.substring(deviceModel.mac.length() - 4,
                                deviceModel.mac.length()) + ")");
                    }
                    // Only door_lock_1 shows the rows for adding an alert user and setting a
                    // password.
                    if (deviceModel.type.equals("door_lock_1")) {
                        LinearLayout layoutAddAlertFinger = menusView.findViewById(R.id.layoutAddAlertFinger);
                        layoutAddAlertFinger.setVisibility(View.VISIBLE);
                        LinearLayout layoutAddpwdFinger = menusView.findViewById(R.id.layoutAddpwdFinger);
                        layoutAddpwdFinger.setVisibility(View.VISIBLE);
                    }
                    // The key-binding row appears only for types that DeviceManager reports as key
                    // devices.
                    if (DeviceManager.getDeviceManager().isKeyDevice(deviceModel.type)) {
                        LinearLayout layoutSetKey4 = menusView.findViewById(R.id.layoutSetKey4);
                        layoutSetKey4.setVisibility(View.VISIBLE);

                    }
                    // The dialog is shown before the listeners are attached. All of this runs on
                    // the UI thread, so no click can arrive in between.
                    final MAlertDialog menusDialog = menusBuilder.create();
                    menusDialog.show();

                    // Password flow: the menu closes, a form opens, and a code can be requested
                    // from within it. OK then chains ValidateTask and editDoorPass.
                    Button btnAddpwdFinger = (Button) menusView.findViewById(R.id.btnAddpwdFinger);
                    btnAddpwdFinger.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View view) {
                            menusDialog.dismiss();
                            View finger = LayoutInflater.from(getView()).inflate(R.layout.finger_pwd, null);
                            final EditText etPassword = finger.findViewById(R.id.etPassword);
                            // Tools applies its input restriction to both password fields.
                            new Tools().setEditTextInhibitInputSpeChat(getView(), etPassword);
                            final EditText etConfirmPass = finger.findViewById(R.id.etConfirmPass);
                            new Tools().setEditTextInhibitInputSpeChat(getView(), etConfirmPass);
                            final EditText etValidationCode = finger.findViewById(R.id.etValidationCode);
                            // Overwrites the shared button field, so the countdown draws on this
                            // dialog's button.
                            btnSendValidationCode = finger.findViewById(R.id.btnSendValidationCode);
                            btnSendValidationCode.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    sendValidationCode();
                                }
                            });
                            MAlertDialog.Builder fingerDialog = new MAlertDialog.Builder(getView())
                                    .setTitle(R.string.set_pw).setContentView(finger)
                                    .setPositiveButton(R.string.btn_ok, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            // Checks run in this order: empty password, fewer than
                                            // 6 characters, missing or mismatched confirmation,
                                            // then an empty code. The first failing check shows
                                            // its toast and stops. For example, "12345" fails at
                                            // the length check.
                                            String password = etPassword.getText().toString().trim();
                                            String conformPassword = etConfirmPass.getText().toString().trim();
                                            String validationCode = etValidationCode.getText().toString().trim();
                                            if (TextUtils.isEmpty(password)) {
                                                getView().showToast(getView().getString(R.string.finger_pw_et));
                                                return;
                                            }
                                            if (password.length() < 6) {
                                                getView().showToast(getView().getString(R.string.set_pw_num));
                                                return;
                                            }
                                            if (TextUtils.isEmpty(conformPassword) || !(conformPassword.equals(password))) {
                                                getView().showToast(getView().getString(R.string.finger_pw_comf));
                                                return;
                                            }
                                            if (TextUtils.isEmpty(validationCode)) {
                                                getView().showToast(getView().getString(R.string.finger_pw_validation));
                                                return;
                                            }
                                            // Uses the session from the most recent send. It is
                                            // null if the user never pressed the send button.
                                            new ValidateTask(session, UserManager.getUserManager().getCurrentUser(getView()).username, validationCode, deviceModel, password).execute();
                                        }
                                    }).setNegativeButton(R.string.btn_cancel, null);
                            // Stored in the field so that editDoorPass can close it after the
                            // server replies.
                            alertdialog = fingerDialog.create();
                            alertdialog.show();
                        }

                    });

                    // Adds a door alert user by publishing the name over MQTT and remembering it
                    // locally for the current user.
                    Button btnAddDoorAlertuser = (Button) menusView.findViewById(R.id.btnAddAlertFinger);
                    btnAddDoorAlertuser.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            menusDialog.dismiss();
                            final View finger = LayoutInflater.from(getView()).inflate(R.layout.layout_add_finger, null);
                            final EditText etUsername = finger.findViewById(R.id.etUsername);
                            new Tools().setEditTextInhibitInputSpeChat(getView(), etUsername);
                            // Caps the name at 7 bytes in GB2312. A CJK character takes 2 bytes
                            // and ASCII takes 1, so a fourth CJK character (8 bytes) or an eighth
                            // letter gets cut.
                            etUsername.addTextChangedListener(new TextWatcher() {
                                @Override
                                public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                                }

                                @Override
                                public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                                }

                                @Override
                                public void afterTextChanged(Editable editable) {
                                    try {
                                        if (editable.toString()
                                                .getBytes("gb2312").length > 7) { //设置最长长度
                                            // Removes the last character. The deletion fires
                                            // afterTextChanged again, which rechecks the length.
                                            editable.delete(editable.length() - 1, editable.length());

                                            getView().showToast("长度超出限制");
                                        }
                                    } catch (Exception e) {

                                        e.printStackTrace();
                                    }
                                }
                            });
                            MAlertDialog.Builder fingerDialog = new MAlertDialog.Builder(getView())
                                    .setTitle(R.string.btn_add_door_alert_user).setContentView(finger)
                                    .setPositiveButton(R.string.btn_ok, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            // An empty name shows a field error instead of closing
                                            // the dialog.
                                            String username = etUsername.getText().toString().trim();
                                            if ("".equals(username)) {
                                                etUsername.setError(getView().getString(R.string.et_username_empty));
                                            } else {
                                                dialog.dismiss();
                                                // A device or gateway whose online flag is not 1
                                                // stops the add with a toast, so nothing is
                                                // published or stored.
                                                if (deviceModel.online != 1) {
                                                    getView().showToast("设备已经离线");

                                                } else if (deviceModel.gateway.online != 1) {
                                                    getView().showToast("设备的网关已经离线");
                                                } else {
                                                    // 用户名后加%作为分隔符
                                                    String userFinger = username + "%";
                                                    // Publishes to the gateway by its uuid with the
                                                    // device mac.
                                                    MqttManager.getMqttManager().addDoorAlertUser(deviceModel.gateway.uuid, deviceModel.mac, userFinger);
                                                    // Stored under the current user's uid, and the toast
                                                    // follows at once without waiting for any reply.
                                                    SPManager.getSPManager().setUserFinger(getView(), UserManager.getUserManager().getCurrentUser(getView()).uid + "", userFinger);
                                                    getView().showToast(R.string.et_door_user_add_succeed);
                                                }
                                            }
                                        }
                                    }).setNegativeButton(R.string.btn_cancel, null);
                            fingerDialog.create().show();
                        }
                    });

                    ((Button) menusView.findViewById(R.id.btnSetKey4)).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            menusDialog.dismiss();
                            // Only reachable for key devices, whose row was made visible above.
                            // The cast assumes those items are Key4Model instances.
                            key4Model = (Key4Model) deviceModel;
                            //验证当前Gateway版本
                            if (new Tools().needUpdate(key4Model.gateway.softwareVer, "1.1.8")) {
                                // When Tools.needUpdate returns true for the gateway's softwareVer
                                // against "1.1.8", a toast is shown and the key dialog is not
                                // opened.
                                getView().showToast(R.string.update_gateway);
                                return;
                            }
                            View v = LayoutInflater.from(getView()).inflate(R.layout.edit_key_4, null);
                            // Resetting the flag lets setKey4Botton size this newly inflated
                            // layout once.
                            haveSetKey4Botton = false;
                            final LinearLayout top = v.findViewById(R.id.layoutKey4Top);
                            final LinearLayout bottom = v.findViewById(R.id.layoutKey4Bottom);
                            final LinearLayout bottom2 = v.findViewById(R.id.layoutKey4Bottom2);
                            // The width is only known after layout. The listener is never removed,
                            // so it fires on every layout pass, and the flag turns every pass
                            // after the first into a no-op.
                            top.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                                @Override
                                public void onGlobalLayout() {
                                    int top_btn_width = top.getWidth();
                                    setKey4Botton(top, bottom, bottom2, top_btn_width);
                                }
                            });
                            MAlertDialog.Builder key4Buidler = new MAlertDialog.Builder(getView());
                            key4Buidler.setTitle(R.string.set_key_4).setContentView(v).setCanceledOnTouchOutside(true);
                            final MAlertDialog key4Dialog = key4Buidler.create();
                            // Only key6 shows the third row of buttons.
                            if (key4Model.type.equals("key6")) {
                                bottom2.setVisibility(View.VISIBLE);
                            }
                            btnKey41 = v.findViewById(R.id.btnKey41);
                            btnKey41.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    showBindKey4Menu(1, key4Model);
                                }
                            });
                            btnKey42 = v.findViewById(R.id.btnKey42);
                            btnKey42.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    showBindKey4Menu(2, key4Model);
                                }
                            });
                            btnKey43 = v.findViewById(R.id.btnKey43);
                            btnKey43.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    showBindKey4Menu(3, key4Model);
                                }
                            });
                            btnKey44 = v.findViewById(R.id.btnKey44);
                            // Button 4 is made visible for key6 and key4; other types keep the
                            // visibility set in the layout.
                            if (key4Model.type.equals("key6") || key4Model.type.equals("key4")) {
                                btnKey44.setVisibility(View.VISIBLE);
                            }
                            btnKey44.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    showBindKey4Menu(4, key4Model);
                                }
                            });
                            btnKey45 = v.findViewById(R.id.btnKey45);
                            btnKey45.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    showBindKey4Menu(5, key4Model);
                                }
                            });
                            btnKey46 = v.findViewById(R.id.btnKey46);
                            btnKey46.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    showBindKey4Menu(6, key4Model);
                                }
                            });
                            // key1 hides buttons 2 to 5, and key2 below hides buttons 3 to 5.
                            // These run after the listeners are attached, so hidden buttons still
                            // carry handlers.
                            if (key4Model.type.equals("key1")) {
                                btnKey42.setVisibility(View.GONE);
                                btnKey43.setVisibility(View.GONE);
                                btnKey44.setVisibility(View.GONE);
                                btnKey45.setVisibility(View.GONE);
                                btnKey45.setVisibility(View.GONE);
                            }
                            if (key4Model.type.equals("key2")) {
                                btnKey43.setVisibility(View.GONE);
                                btnKey44.setVisibility(View.GONE);
                                btnKey45.setVisibility(View.GONE);
                                btnKey45.setVisibility(View.GONE);
                            }
                            // Button labels are filled from the current bindings before the dialog
                            // appears.
                            setKey4Text();
                            key4Dialog.show();
                        }
                    });
                    // 修改设备名称
                    ((Button) menusView.findViewById(R.id.btnEditDeviceName))
                            .setOnClickListener(new View.OnClickListener() {

                                @Override
                                public void onClick(View view) {
                                    menusDialog.dismiss();
                                    // Reuses the gateway-name layout as the rename form.
                                    View dialogView = layoutInflater.inflate(R.layout.layout_gateway_name, null);
                                    final EditText etDeviceName = (EditText) dialogView.findViewById(R.id.etGatewayName);
                                    etDeviceName.setText(deviceModel.name);
                                    // Places the cursor at the end of the prefilled name.
                                    etDeviceName.setSelection(deviceModel.name.length());
                                    new Tools().setEditTextInhibitInputSpeChat(getView(), etDeviceName);
                                    MAlertDialog.Builder editGatewayNameBuilder = new MAlertDialog.Builder(getView())
                                            .setTitle(R.string.btn_edit_gateway_name).setContentView(dialogView)
                                            .setPositiveButton(R.string.btn_ok, new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                    String newName = etDeviceName.getText().toString().trim();
                                                    // An empty name only sets a field error. A name
                                                    // equal to the current one closes the dialog and
                                                    // does nothing else.
                                                    if (!("").equals(newName)) {
                                                        dialog.dismiss();
                                                        if (newName.equals(deviceModel.name)) {
                                                            return;
                                                        }
                                                        // hasSameNameInRoom only compares devices within
                                                        // this device's own gateway section.
                                                        if (hasSameNameInRoom(deviceModel, newName)) {
                                                            getView().showLongToast(R.string.same_name_device_already);
                                                            return;
                                                        }
                                                        // Without a network the dialog has already closed
                                                        // and no request or message follows.
                                                        if (NetManager.getNetManager().isNetworkAvailable(getView())) {
                                                            String realNewName;
                                                            // Multi-gang switches keep one server name made of
                                                            // the channel names joined by commas, and each
                                                            // channel is a separate adjacent row ordered by
                                                            // lightIndex. For example, a light_sw_3 channel with
                                                            // lightIndex 1 between rows "A" and "C", renamed
                                                            // "B2", sends "A,B2,C".
                                                            if (deviceModel.type.equals("light_sw_2")) {
                                                                if (deviceModel.lightIndex == 0) {
                                                                    DeviceModel nextDevice = (DeviceModel) listAdapter.getItem(position + 1);
                                                                    realNewName = newName + "," + nextDevice.name;
                                                                } else {
                                                                    DeviceModel preDevice = (DeviceModel) listAdapter.getItem(position - 1);
                                                                    realNewName = preDevice.name + "," + newName;
                                                                }
                                                            } else if (deviceModel.type.equals("light_sw_3")) {
                                                                if (deviceModel.lightIndex == 0) {
                                                                    DeviceModel nextFirstDevice = (DeviceModel) listAdapter.getItem(position + 1);
                                                                    DeviceModel nextSecondDevice = (DeviceModel) listAdapter.getItem(position + 2);
                                                                    realNewName = newName + "," + nextFirstDevice.name + "," + nextSecondDevice.name;
                                                                } else if (deviceModel.lightIndex == 1) {
                                                                    DeviceModel preDevice = (DeviceModel) listAdapter.getItem(position - 1);
                                                                    DeviceModel nextDevice = (DeviceModel) listAdapter.getItem(position + 1);
                                                                    realNewName = preDevice.name + "," + newName + "," + nextDevice.name;
                                                                } else {
                                                                    DeviceModel prePreDevice = (DeviceModel) listAdapter.getItem(position - 2);
                                                                    DeviceModel preDevice = (DeviceModel) listAdapter.getItem(position - 1);
                                                                    realNewName = prePreDevice.name + "," + preDevice.name + "," + newName;
                                                                }
                                                            } else {
                                                                realNewName = newName;
                                                            }
                                                            // The joined name goes to the server, while the
                                                            // single new name is written to the device once the
                                                            // server confirms.
                                                            new EditDeviceNameTask(deviceModel.mac, realNewName, newName,
                                                                    position).execute();
                                                        }
                                                    } else {
                                                        etDeviceName.setError(getView().getString(R.string.device_name_empty));
                                                    }
                                                }
                                            }).setNegativeButton(R.string.btn_cancel, null);
                                    editGatewayNameBuilder.create().show();
                                }
                            });
                    // 移到其它房间
                    ((Button) menusView.findViewById(R.id.btnMoveRoom))
                            .setOnClickListener(new View.OnClickListener() {

                                @Override
                                public void onClick(View view) {
                                    menusDialog.dismiss();
                                    // Opens a spinner of the family's rooms, preselected to the
                                    // device's current room.
                                    View moveRoomView = LayoutInflater.from(getView()).inflate(
                                            R.layout.fragment_select_family, null);
                                    Spinner spinner = (Spinner) moveRoomView.findViewById(R.id.spinnerFamily);
                                    String[] roomNames = FamilyManager.getFamilyManager().getRoomNames();
                                    // A null name array becomes an empty one so the ArrayAdapter
                                    // still gets an array.
                                    if (roomNames == null) {
                                        roomNames = new String[0];
                                    }
                                    ArrayAdapter<String> adapter = new ArrayAdapter<>(getView(), android.R.layout.simple_spinner_item,
                                            roomNames);
                                    adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                                    spinner.setAdapter(adapter);
                                    // Preselects the device's room when it has one. roomPosition
                                    // keeps its previous value until the spinner reports a
                                    // selection.
                                    if (deviceModel.room != null) {
                                        spinner.setSelection(FamilyManager.getFamilyManager().getRoomPositionById(deviceModel.room.id));
                                    }
                                    spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                                        @Override
                                        public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                                            roomPosition = i;
                                        }

                                        @Override
                                        public void onNothingSelected(AdapterView<?> adapterView) {

                                        }
                                    });

                                    MAlertDialog.Builder moveRoomBuilder = new MAlertDialog.Builder(getView())
                                            .setTitle(R.string.select_room).setContentView(moveRoomView)
                                            .setPositiveButton(R.string.btn_ok, new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                    dialog.dismiss();
                                                    // With no old room, the move counts as a change and
                                                    // isCurrentRoom stays false.
                                                    RoomModel oldRoom = deviceModel.room;
                                                    // 选择房间是否有变化
                                                    boolean isRoomChanged = true;
                                                    // 当前房间是否要切换
                                                    boolean isCurrentRoom = false;
                                                    if (oldRoom != null) {
                                                        // Picking the room the device is already in stops
                                                        // here, before any request is sent.
                                                        if (roomPosition == FamilyManager.getFamilyManager().getRoomPositionById(oldRoom.id)) {
                                                            isRoomChanged = false;
                                                        }
                                                        // Compares ids to tell whether the room being left
                                                        // is the one currently shown.
                                                        if (RoomManager.getRoomManager().getCurrentRoom().id == oldRoom.id) {
                                                            // 原房间是当前房间
                                                            isCurrentRoom = true;
                                                        }
                                                    }
                                                    if (!isRoomChanged) {
                                                        return;
                                                    }
                                                    // 向新房间添加
                                                    RoomModel newRoom = FamilyManager.getFamilyManager().getCurrentFamily()
                                                            .rooms.get(roomPosition);
                                                    // If addDev returns false, a same-name toast is
                                                    // shown and nothing else changes: no request, no
                                                    // cache write and no event.
                                                    boolean isAdded = newRoom.addDev(deviceModel);
                                                    if (!isAdded) {
                                                        getView().showToast(getView().getString(R.string.same_name_device_already));
                                                        return;
                                                    }
                                                    if (oldRoom != null) {
                                                        // 向原房间移除
                                                        try {
                                                            // Builds
                                                            // {"room":[{"room_id":oldId,"dev_mac":["mac_index"]}]}.
                                                            // For example, mac AB12 with lightIndex 0 gives
                                                            // "AB12_0".
                                                            jsonRemove = new JSONObject();
                                                            JSONArray roomArray = new JSONArray();
                                                            jsonRemove.put("room", roomArray);
                                                            JSONObject roomObj = new JSONObject();
                                                            roomObj.put("room_id", oldRoom.id);
                                                            JSONArray macArray = new JSONArray();
                                                            roomObj.put("dev_mac", macArray);
                                                            macArray.put(deviceModel.mac + "_" + deviceModel.lightIndex);
                                                            roomArray.put(roomObj);
                                                        } catch (JSONException e) {
                                                            e.printStackTrace();
                                                        }

                                                        // Sent on a bare thread with no result handling, so
                                                        // failures are only printed.
                                                        new Thread(new Runnable() {
                                                            @Override
                                                            public void run() {
                                                                try {
                                                                    NetManager.getNetManager().removeRoomDev(jsonRemove);
                                                                } catch (Exception e) {
                                                                    e.printStackTrace();
                                                                }
                                                            }
                                                        }).start();
                                                    }
                                                    try {
                                                        // The add body is flatter than the remove body:
                                                        // {"room_id":newId,"dev_mac":["mac_index"]}.
                                                        jsonSave = new JSONObject();
                                                        jsonSave.put("room_id", newRoom.id);
                                                        JSONArray macArray = new JSONArray();
                                                        jsonSave.put("dev_mac", macArray);
                                                        macArray.put(deviceModel.mac + "_" + deviceModel.lightIndex);
                                                    } catch (JSONException e) {
                                                        e.printStackTrace();
                                                    }
                                                    new Thread(new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            try {
                                                                NetManager.getNetManager().saveRoomDev(jsonSave);
                                                            } catch (Exception e) {
                                                                e.printStackTrace();
                                                            }
                                                        }
                                                    }).start();
                                                    // Both requests are started only after addDev
                                                    // succeeded.
                                                    SPManager.getSPManager().setDeviceRoomId(getView(),
                                                            deviceModel.mac, deviceModel.lightIndex, newRoom.id);
                                                    // switchCurrentRoom is true when the device lands in
                                                    // the current room or leaves it, and false
                                                    // otherwise.
                                                    EventMessage eventMessage = new EventMessage(
                                                            "com.SmartHome.zhongnanADD_DEV_COMPLETE");
                                                    eventMessage.put("switchCurrentRoom",
                                                            newRoom.id == RoomManager.getRoomManager().getCurrentRoom().id ?
                                                                    true : isCurrentRoom);
                                                    // 更新当前页面
                                                    EventBus.getDefault().post(eventMessage);
                                                    listAdapter.notifyDataSetChanged();
                                                    // Mirrors the move in the local room records,
                                                    // passing null as the old id when the device had no
                                                    // room.
                                                    setDBAfterMoveRoom(oldRoom == null ? null : oldRoom.id, newRoom.id, deviceModel.mac, deviceModel.lightIndex);
                                                    getView().showToast(R.string.operate_success);
                                                }
                                            }).setNegativeButton(R.string.btn_cancel, null);
                                    moveRoomBuilder.create().show();
                                }
                            });
                    // 删除设备
                    ((Button) menusView.findViewById(R.id.btnDeleteDevice))
                            .setOnClickListener(new View.OnClickListener() {

                                @Override
                                public void onClick(View view) {
                                    menusDialog.dismiss();
                                    // A door lock gets its own confirmation message.
                                    MAlertDialog.Builder deleteBuilder = new MAlertDialog.Builder(getView())
                                            .setTitle(R.string.btn_delete_device)
                                            .setMessage(deviceModel.type.equals("door_lock_1") ? R.string.ensure_delete_lock
                                                    : R.string.ensure_delete_device)
                                            .setPositiveButton(R.string.btn_ok, new DialogInterface.OnClickListener() {

                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                    dialog.dismiss();
                                                    // An offline gateway (online not 1) stops the delete
                                                    // with a toast.
                                                    if (deviceModel.gateway.online != 1) {
                                                        // 网关不在线
                                                        getView().showToast(R.string.gateway_offline);
                                                        return;
                                                    }
                                                    // An offline device, except key4, needs a second
                                                    // confirmation. key4 devices and online devices are
                                                    // deleted over MQTT right away.
                                                    if (!deviceModel.type.equals("key4") && deviceModel.online != 1) {
                                                        MAlertDialog.Builder delDevOffLineBuilder = new MAlertDialog.Builder(
                                                                getView()).setTitle(R.string.delete_device)
                                                                .setMessage(R.string.del_dev_offline)
                                                                .setPositiveButton(R.string.btn_ok,
                                                                        new DialogInterface.OnClickListener() {

                                                                            @Override
                                                                            public void onClick(DialogInterface dialog,
                                                                                                int which) {
                                                                                // Publishes the delete. The result arrives by other
                                                                                // means, if at all, since nothing here waits for it.
                                                                                MqttManager.getMqttManager().deleteDev(
                                                                                        deviceModel);
                                                                                dialog.dismiss();
                                                                            }
                                                                        }).setNegativeButton(R.string.btn_cancel, null);
                                                        delDevOffLineBuilder.create().show();
                                                    } else {
                                                        MqttManager.getMqttManager().deleteDev(deviceModel);
                                                    }
                                                }
                                            }).setNegativeButton(R.string.btn_cancel, null);
                                    deleteBuilder.create().show();
                                }
                            });
                    {
                        // 是否关联防区和警号
                        swAlarm = (Switch) menusView.findViewById(R.id.switchReceiveAlarm);
                        // The switch is unchecked when linkageModel is 1 and checked for any other
                        // value, matching the event handler below.
                        if (deviceModel.linkageModel == 1) {
                            // 防区中
                            swAlarm.setChecked(false);
                        } else {
                            swAlarm.setChecked(true);
                        }
                        // Only door and pir devices show the switch row. For other types the row
                        // is hidden and no listeners are attached.
                        if (!deviceModel.type.equals("door") && !deviceModel.type.equals("pir")) {
                            ((View) swAlarm.getParent()).setVisibility(View.GONE);
                        } else {
                            // Marks the next change as user-made. Returning false leaves normal
                            // handling of the touch to the switch.
                            swAlarm.setOnTouchListener(new View.OnTouchListener() {

                                @Override
                                public boolean onTouch(View v, MotionEvent event) {
                                    // 标记为手动操作
                                    isHandOperate = true;
                                    // A false return leaves the touch event unconsumed.
                                    return false;
                                }
                            });
                            swAlarm.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

                                @Override
                                public void onCheckedChanged(CompoundButton buttonView,
                                                             boolean isChecked) {
                                    // Programmatic setChecked calls leave isHandOperate false and
                                    // are ignored. A user toggle sends linkage_mode 1 when
                                    // unchecked and 0 when checked, then flips the switch back, so
                                    // the shown state stays unchanged until the
                                    // GET_DEV_LINKAGE_COMPLETE handler sets it.
                                    if (isHandOperate) {
                                        // When needUpdate returns true for the gateway version
                                        // against "2.0.5", a toast is shown, nothing is sent, and
                                        // the switch is still flipped back.
                                        if (new Tools().needUpdate(deviceModel.gateway.softwareVer, "2.0.5")) {
                                            getView().showToast("网关版本过低，请先升级网关");
                                        } else {
                                            MqttManager.getMqttManager().operate(deviceModel, new MqttOperation[]{new MqttOperation(
                                                    "linkage_mode", !isChecked ? 1 : 0)});
                                            try {
                                                // Asks the gateway to report device info again after
                                                // the change.
                                                MqttManager.getMqttManager().getDevInfo(deviceModel.gateway.uuid);
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                        }
                                        // 重置状态
                                        buttonView.setChecked(!isChecked);
                                    }
                                }
                            });
                        }
                    }
                } else {
                    // 非自己场所
                    MAlertDialog.Builder builder = new MAlertDialog.Builder(getView())
                            .setTitle(R.string.no_permission).setMessage(R.string.cant_edit_family)
                            .setPositiveButton(R.string.btn_i_know, new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // The button only closes the dialog; no edit is offered for
                                    // another user's family.
                                    dialog.dismiss();
                                }
                            }).setNegativeButton(R.string.btn_cancel, null);
                    builder.create().show();
                }
            }

        };
        // Without this call, taps on rows open no menu.
        getView().setOnItemClickListener(clickListener);
        // Sets the empty state from the sections just built.
        notifyEmpty();
    }

    /**
     * For each of the six slots, a bound device's name is written first and a bound scene's name
     * then overwrites it. A slot with neither keeps its layout text. Needs key4Model and the
     * btnKey4x fields from a key dialog that has been opened.
     */
    private void setKey4Text() {
        if (key4Model.deviceModel0 != null) {
            btnKey41.setText(key4Model.deviceModel0.name);
        }
        if (key4Model.sceneModel0 != null) {
            btnKey41.setText(key4Model.sceneModel0.name);
        }
        if (key4Model.deviceModel1 != null) {
            btnKey42.setText(key4Model.deviceModel1.name);
        }
        if (key4Model.sceneModel1 != null) {
            btnKey42.setText(key4Model.sceneModel1.name);
        }
        if (key4Model.deviceModel2 != null) {
            btnKey43.setText(key4Model.deviceModel2.name);
        }
        if (key4Model.sceneModel2 != null) {
            btnKey43.setText(key4Model.sceneModel2.name);
        }
        if (key4Model.deviceModel3 != null) {
            btnKey44.setText(key4Model.deviceModel3.name);
        }
        if (key4Model.sceneModel3 != null) {
            btnKey44.setText(key4Model.sceneModel3.name);
        }
        if (key4Model.deviceModel4 != null) {
            btnKey45.setText(key4Model.deviceModel4.name);
        }
        if (key4Model.sceneModel4 != null) {
            btnKey45.setText(key4Model.sceneModel4.name);
        }
        if (key4Model.deviceModel5 != null) {
            btnKey46.setText(key4Model.deviceModel5.name);
        }
        if (key4Model.sceneModel5 != null) {
            btnKey46.setText(key4Model.sceneModel5.name);
        }
    }

    /**
     * A room record's mac field is a list of "mac_index" entries, each followed by a comma.
     * Removing "AB12_0" from "AB12_0,CD34_1," leaves "CD34_1,", and the new room gets the key
     * appended with its own trailing comma.
     */
    private void setDBAfterMoveRoom(@Nullable Integer removeId, int saveId, String deviceMac, int lightIndex) {
        String key = deviceMac + "_" + lightIndex;
        if (removeId != null) {
            // The old room record is expected to exist; its mac field is split without a null
            // check.
            RoomInfo removeRoom = DaoHelper.getHelper().queryRoomfromRid(getView(), removeId + "");
            String[] rooms = removeRoom.getMac().split(",");
            String newRooms = "";
            for (String room : rooms) {
                if (!room.equals(key)) {
                    newRooms += room + ",";
                }
            }
            removeRoom.setMac(newRooms);
            // Writes the filtered list back through DaoHelper.
            DaoHelper.getHelper().save(getView(), removeRoom, 1);
        }
        // The new room record is also expected to exist in the local store.
        RoomInfo saveRoom = DaoHelper.getHelper().queryRoomfromRid(getView(), saveId + "");
        saveRoom.setMac(saveRoom.getMac() + key + ",");
        DaoHelper.getHelper().save(getView(), saveRoom, 1);
    }

    private boolean haveSetKey4Botton = false;

    /**
     * Sets each row's height to half the top row's width, so a width of 600 gives 300. All three
     * rows get the same LayoutParams object.
     */
    private void setKey4Botton(View top, View bottom, View bottom2, int width) {
        // Runs only once per opened dialog because the layout listener fires on every pass.
        if (haveSetKey4Botton) {
            return;
        }
        LinearLayout.LayoutParams linearParams = (LinearLayout.LayoutParams) top.getLayoutParams();
        linearParams.height = width / 2;
        top.setLayoutParams(linearParams);
        bottom.setLayoutParams(linearParams);
        bottom2.setLayoutParams(linearParams);
        haveSetKey4Botton = true;
    }

    /**
     * Holds the spinner index of the chosen scene, with -1 meaning none; it is reset each time the
     * scene chooser opens.
     */
    private int currentScene;

    /**
     * index is the button number, from 1 to 6. It goes to TimerDevActivity as btnIndex for device
     * binding and to setKey4Button for scene binding.
     */
    private void showBindKey4Menu(final int index, final Key4Model key4Model) {
        MAlertDialog.Builder builder = new MAlertDialog.Builder(getView());
        final View buttonView = LayoutInflater.from(getView()).inflate(R.layout.layout_key_4_bind_menu, null);
        builder.setTitle("绑定" + index + "号按键").setContentView(buttonView).setCanceledOnTouchOutside(true);
        final MAlertDialog bindMenuDialog = builder.create();
        Button btnBindDev = buttonView.findViewById(R.id.btnBindDevice);
        btnBindDev.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                bindMenuDialog.dismiss();
                // Device binding moves to another screen with linkage 3, the button index, the key
                // id and the gateway uuid. The result comes back by other means.
                Intent intent = new Intent(getView(), TimerDevActivity.class);
                intent.putExtra("linkage", 3);
                intent.putExtra("btnIndex", index);
                intent.putExtra("key4Id", key4Model.key4Id);
                intent.putExtra("uuid", key4Model.gateway.uuid);
                getView().startActivity(intent);
            }
        });
        Button btnBindScene = buttonView.findViewById(R.id.btnBindScene);
        btnBindScene.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                bindMenuDialog.dismiss();
                //绑定情景
                String[] scenes = FamilyManager.getFamilyManager().getSceneNames();
                if (scenes == null) {
                    scenes = new String[0];
                }
                currentScene = -1;
                View sceneView = LayoutInflater.from(getView()).inflate(R.layout.layout_choose_scene, null);
                Spinner spinnerScene = (Spinner) sceneView.findViewById(R.id.spScene);
                ArrayAdapter<String> adapter = new ArrayAdapter<>(getView(), android.R.layout.simple_spinner_item,
                        scenes);
                adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                spinnerScene.setAdapter(adapter);
                spinnerScene.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                        currentScene = i;
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> adapterView) {
                        currentScene = -1;
                    }
                });
                MAlertDialog.Builder chooseSceneBuilder = new MAlertDialog.Builder(getView())
                        .setTitle(R.string.scene_timer).setContentView(sceneView)
                        .setPositiveButton(R.string.btn_ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // OK with no scene chosen shows a toast and leaves the dialog
                                // open.
                                if (currentScene != -1) {
                                    dialog.dismiss();
                                    // Assumes the scene names are in the same order as the
                                    // family's scenes list, because the spinner index selects the
                                    // scene here.
                                    List<BaseSceneModel> scenes = FamilyManager.getFamilyManager().getCurrentFamily().scenes.get(currentScene).listBase;
                                    for (BaseSceneModel sceneModel : scenes) {
                                        // Only the scene entries for this key's gateway are sent,
                                        // and each one that matches is sent separately.
                                        if (sceneModel.uuid.equals(key4Model.gateway.uuid)) {
                                            MqttManager.getMqttManager().setKey4Button(key4Model, sceneModel, index);
                                        }
                                    }
                                    dialog.dismiss();
                                } else {
                                    getView().showToast("请选择一个情景");
                                }
                            }
                        }).setNegativeButton(R.string.btn_cancel, null);
                chooseSceneBuilder.create().show();
            }
        });
        bindMenuDialog.show();
    }

    /**
     * 刷新设备列表
     */
    @Override
    public void refreshGateway() {
        // 发送事件
        EventBus.getDefault().post(new EventMessage("com.SmartHome.zhongnanREFRESH_ROOMS"));
    }

    @Override
    public void initRefreshLayout() {
        // Pull-to-refresh only asks for a reload when a current family exists. The indicator is
        // ended by refreshDone, which runs only in the GET_DEV_COMPLETE handler.
        PullToRefreshLayout.OnRefreshListener onRefreshListener = new PullToRefreshLayout.OnRefreshListener() {

            @Override
            public void onRefresh(PullToRefreshLayout view) {
                // 当前场所有效
                if (FamilyManager.getFamilyManager().getCurrentFamily() != null) {
                    // Posts the room refresh event; the reload itself runs wherever that event is
                    // handled.
                    refreshGateway();
                }
            }

            // Load-more is not used on this screen.
            @Override
            public void onLoadMore(PullToRefreshLayout view) {

            }

        };
        getView().setOnRefreshListener(onRefreshListener);
    }

    @Override
    public void registerEventBus() {
        // Must be matched by unregisterEventBus, because the bus keeps a reference to this
        // presenter until then.
        EventBus.getDefault().register(this);
    }

    /**
     * Runs on the main thread and dispatches on the action string. The handlers use listAdapter,
     * so initGateway must have built it first.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(EventMessage eventMessage) {
        String action = eventMessage.getAction();
        if (action.equals("com.SmartHome.zhongnanGET_DEV_COMPLETE")) {
            // 重新获取所有设备完成
            FamilyModel familyModel = FamilyManager.getFamilyManager()
                    .getCurrentFamily();
            // The section list is cleared and refilled in place, so the adapter's reference to it
            // stays valid.
            listCategorys.clear();
            for (GatewayModel gatewayModel : familyModel.gateways) {
                Category category = new Category(gatewayModel.name);
                List list = new ArrayList();
                list.addAll(gatewayModel.devices);
                category.addAll(list);
                listCategorys.add(category);
            }
            // Redraws the rows, updates the empty state and then ends the pull-to-refresh
            // indicator.
            listAdapter.notifyDataSetChanged();
            notifyEmpty();
            getView().refreshDone();
        }  else if (action.equals("com.SmartHome.zhongnanGET_DEV_STATUS_COMPLETE")) {
            // 获取所有设备状态完成
            listAdapter.notifyDataSetChanged();
        }  else if (action.equals("com.SmartHome.zhongnanSET_KEY4_COMPLETE")) {
            // Refreshes the key labels after a binding change.
            setKey4Text();
        } else if (action.equals("com.SmartHome.zhongnanGET_DEV_LINKAGE_COMPLETE")) {
            // Skipped until a menu with a switch has been opened.
            if (swAlarm == null || deviceModel == null) {
                return;
            }
            // A missing mac defaults to "", which matches no device.
            String mac = (String) eventMessage.get("mac", "");
            if (mac.equals(deviceModel.mac)) {
                // Cleared before setChecked so the change listener treats the update as
                // programmatic and sends nothing.
                isHandOperate = false;
                // 防区中
                swAlarm.setChecked(deviceModel.linkageModel == 1 ? false : true);
            }
        }
    }

    /**
     * Pairs with registerEventBus; handlers stop receiving events from here on.
     */
    @Override
    public void unregisterEventBus() {
        EventBus.getDefault().unregister(this);
    }

    /**
     * 通知房间是否为空
     */
    @Override
    public void notifyEmpty() {
        // Each section's count includes its header row, which is subtracted. For example, sections
        // of 4 and 1 rows give 3 + 0 = 3 devices, so the list is shown. Sections that hold only
        // headers count as empty.
        int total = 0;
        for (Category category : listCategorys) {
            total += category.getCount() - 1;// 减去分类行
        }
        if (total > 0) {
            getView().hideEmpty();
        } else {
            getView().showEmpty();
        }
    }

    /**
     * 获取需要定位的设备位置
     *
     * @return 找到时返回设备所在行，未传入设备时返回0
     */
    private int getIndex() {
        // Reads the "deviceMac" extra. It returns 0 when the extra is missing or empty.
        String roomId = getView().getIntent().getStringExtra("deviceMac");
        if (roomId == null) {
            return 0;
        }
        int position = 0;
        if (!("").equals(roomId)) {
            for (Category category : listCategorys) {
                for (Object tempObj : category.mList) {
                    DeviceModel deviceModel = (DeviceModel) tempObj;
                    if (deviceModel.mac.equals(roomId)) {
                        // The row is the sum of earlier section sizes plus the device's index plus
                        // one for its own header. For example, with a first section of 4 rows, the
                        // second device of the second section is row 4 + 1 + 1 = 6.
                        return position + category.mList.indexOf(deviceModel) + 1;
                    }
                }
                // Adds the full section size, header included, before moving to the next section.
                position += category.getCount();
            }
        }
        // Reached when no device matches, in which case it returns the total row count.
        return position;
    }

    /**
     * 定位到指定房间设备，便于操作
     */
    public void checkIntent() {
        // A smooth scroll starts after 100 ms, and an exact setSelection follows at 300 ms to land
        // on the row. getIndex is worked out again for each step.
        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {
                getView().lvGateway.smoothScrollToPosition(getIndex());
            }
        }, 100);
        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {
                getView().lvGateway.setSelection(getIndex());
            }
        }, 300);
    }

    /**
     * 判断房间存不存在相同的名字
     *
     * @param deviceModel
     * @param newName
     * @return
     */
    private boolean hasSameNameInRoom(DeviceModel deviceModel, String newName) {
        // Finds the section holding the device, then looks for another device with the same name
        // whose room is the same object. It returns after the first matching section, so other
        // gateways are not searched.
        for (Category category : listCategorys) {
            if (category.mList.contains(deviceModel)) {
                for (Object tempObj : category.mList) {
                    DeviceModel tempDevice = (DeviceModel) tempObj;
                    // Rooms are compared by reference, so two room objects with the same id do not
                    // count as the same room.
                    if (tempDevice.name.equals(newName) && tempDevice.room == deviceModel.room) {
                        return true;
                    }
                }
                return false;
            }
        }
        return false;
    }

    /**
     * 修改Device名称
     */
    private class EditDeviceNameTask extends AsyncTask {

        /**
         * Renames a device on the server. Only the literal "success" counts as success. The device
         * at position is taken when the task is created.
         */
        private String devMac, wholeDevName, devName;
        /**
         * Only used to pick editedDevice in the constructor.
         */
        private int position;
        private DeviceModel editedDevice;

        public EditDeviceNameTask(String devMac, String wholeDevName, String devName, int position) {
            this.devMac = devMac;
            this.wholeDevName = wholeDevName;
            this.devName = devName;
            this.position = position;
            // Read on the UI thread when the task is built, before the request starts.
            this.editedDevice = (DeviceModel) listAdapter.getItem(position);
        }

        @Override
        protected void onPreExecute() {
            getView().showLoading();
        }

        @Override
        protected Object doInBackground(Object[] objects) {
            // Sends the joined name, which holds every channel's name for multi-gang switches.
            return NetManager.getNetManager().modifyDeviceName(devMac, wholeDevName);
        }

        @Override
        protected void onPostExecute(Object o) {
            if (getView() == null) {
                return;
            }
            getView().hideLoading();
            String result = o.toString();
            if (result.equals("SERVER_EXCEPTION")) {
                getView().showToast(getView().getString(R.string.internet_exception));
                return;
            }
            if (result.equals("success")) {
                DeviceModel deviceModel = editedDevice;
                // Only the single channel name is stored on the device object.
                deviceModel.name = devName;
                GatewayInfo gatewayInfo = DaoHelper.getHelper().queryGatewayfromUuid(getView(), deviceModel.gateway.uuid);
                if (gatewayInfo != null) {
                    String dev;
                    // The key is type, mac and pass joined by "_jshouse_". A missing pass becomes
                    // "false", except for door_lock_1, where the pass is used as is. The match
                    // then replaces field 0, the name, with the full joined name.
                    if ("door_lock_1".equals(deviceModel.type)) {
                        dev = deviceModel.type + "_jshouse_" + deviceModel.mac + "_jshouse_" + deviceModel.pass;

                    } else if (deviceModel.pass != null) {
                        dev = deviceModel.type + "_jshouse_" + deviceModel.mac + "_jshouse_" + deviceModel.pass;
                    } else {
                        dev = deviceModel.type + "_jshouse_" + deviceModel.mac + "_jshouse_false";
                    }
                    // Entries are rebuilt with a trailing "&&", as editDoorPass does with the same
                    // string.
                    String[] devCollect = gatewayInfo.getEquipment().split("&&");
                    String newdevcollect = "";
                    for (String device : devCollect) {
                        if (device.contains(dev)) {
                            String[] str = device.split("_jshouse_");
                            str[0] = wholeDevName;
                            String newdd = "";
                            for (int i = 0; i < str.length; i++) {
                                if (i == str.length - 1) {
                                    newdd += str[i];
                                } else {
                                    newdd += str[i] + "_jshouse_";
                                }
                            }
                            device = newdd;
                        }
                        newdevcollect += device + "&&";
                    }
                    gatewayInfo.setEquipment(newdevcollect);
                    DaoHelper.getHelper().save(getView(), gatewayInfo, 2);
                }
                listAdapter.notifyDataSetChanged();
                getView().showToast(R.string.edit_success);
                // Posted without a switchCurrentRoom entry, unlike the event the move-room action
                // posts.
                EventBus.getDefault().post(new EventMessage("com.SmartHome.zhongnanADD_DEV_COMPLETE"));
            } else {
                // Any reply other than SERVER_EXCEPTION or the literal success leaves the local
                // name unchanged.
                getView().showToast(getView().getString(R.string.fail));
            }
        }
    }
}
