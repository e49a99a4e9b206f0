package com.SmartHome.zhongnan.presenter;

import android.content.DialogInterface;
import android.os.AsyncTask;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.SmartHome.zhongnan.BasePresenter;
import com.SmartHome.zhongnan.MyApp;
import com.SmartHome.zhongnan.R;
import com.SmartHome.zhongnan.contract.MainContract;
import com.SmartHome.zhongnan.model.FamilyModel;
import com.SmartHome.zhongnan.model.GatewayModel;
import com.SmartHome.zhongnan.model.manager.DeviceManager;
import com.SmartHome.zhongnan.model.manager.FamilyManager;
import com.SmartHome.zhongnan.util.Chatter;
import com.SmartHome.zhongnan.util.Manager.MqttManager;
import com.SmartHome.zhongnan.util.Manager.NetManager;
import com.SmartHome.zhongnan.util.Tools;
import com.SmartHome.zhongnan.widget.MAlertDialog;
import java.util.ArrayList;
import java.util.List;
import org.json.JSONObject;

/**
 * Presenter for the main screen. It runs the background tasks that check a scanned device before
 * adding it and check whether the family's gateways need new firmware.
 */
public class MainPresenter extends BasePresenter implements MainContract.Presenter, Chatter {

    /**
     * Holds the most recent firmware prompt so a newer check can dismiss it before showing its
     * own. At most one prompt tracked here is open at a time.
     */
    private MAlertDialog gatewayUpdateDialog;

    /**
     * Position chosen in the gateway spinner of the add dialog, or -1 when nothing is selected. It
     * is used directly as an index into the current family's gateways.
     */
    private int selectGatewayIndex;
    /**
     * Spinner positions for the room of each switch channel. They stay -1 until a room is picked
     * and are passed to getRoomIdByIndex.
     */
    private int roomIndex = -1;
    private int roomIndex2 = -1;
    private int roomIndex3 = -1;
    /**
     * Gate for the OK button of the add dialog. It is the negation of haveSameDeviceInRoom for the
     * name or room that changed last. Whichever field or spinner fired most recently decides it.
     */
    boolean doAdd = false;

    /**
     * Asks the server whether a device with this mac is already registered. If it is not, opens
     * the naming dialog. type chooses between one, two or three name and room rows.
     */
    private class CheckDeviceTask extends AsyncTask {

        private String mac;
        private String type;

        public CheckDeviceTask(String mac, String type) {
            this.mac = mac;
            this.type = type;
        }

        @Override
        protected void onPreExecute() {
            getView().showLoading();
        }

        @Override
        protected Object doInBackground(Object[] params) {
            // The result is either the sentinel "SERVER_EXCEPTION" or a JSON body with a boolean
            // "exist".
            return NetManager.getNetManager().checkDevice(mac);
        }

        @Override
        protected void onPostExecute(Object o) {
            // The screen may be gone by the time the request finishes. Nothing below may touch the
            // view in that case.
            if (getView() == null) {
                return;
            }

            getView().hideLoading();

            String result = o.toString();
            if (result.equals("SERVER_EXCEPTION")) {
                getView().showToast(R.string.internet_exception);
            } else {
                try {
                    JSONObject json = new JSONObject(result);
                    // getBoolean throws when "exist" is missing or not a boolean. The outer catch
                    // then shows the generic exception toast.
                    boolean has_device = json.getBoolean("exist");

                    // A device that already exists only gets an informational dialog. No add is
                    // attempted.
                    if (has_device) {
                        MAlertDialog.Builder builder = new MAlertDialog.Builder(getView());
                        builder.setTitle("\u65e0\u6cd5\u6dfb\u52a0")
                                .setMessage("\u8fd9\u4e2a\u8bbe\u5907\u5df2\u7ecf\u88ab\u4eba\u6dfb\u52a0\u8fc7\u4e86\uff0c\u6362\u4e00\u53f0\u8bbe\u5907\u8bd5\u8bd5")
                                .setPositiveButton(R.string.btn_i_know, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                })
                                .setNegativeButton(R.string.btn_cancel, null);

                        MAlertDialog ad = builder.create();
                        ad.show();
                    } else {
                        FamilyModel family = FamilyManager.getFamilyManager().getCurrentFamily();
                        if (family == null) {
                            return;
                        }
                        // A device can only be added through a gateway. With none in the family,
                        // the user is told to add one first.
                        if (family.gateways.size() > 0) {
                            // Reset for each new dialog so a value left from an earlier dialog
                            // cannot enable OK.
                            doAdd = false;

                            LayoutInflater inflater = getView().getLayoutInflater();
                            View v = inflater.inflate(R.layout.layout_add_device, null);

                            Tools tools = new Tools();
                            final EditText etDeviceName = (EditText) v.findViewById(R.id.etDeviceName);
                            etDeviceName.addTextChangedListener(new TextWatcher() {
                                @Override
                                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                                }

                                @Override
                                public void onTextChanged(CharSequence s, int start, int before, int count) {
                                    // Rechecks for a duplicate whenever the first name changes,
                                    // using the room currently picked in the first spinner.
                                    doAdd = !FamilyManager.getFamilyManager().haveSameDeviceInRoom(getView(), s.toString(), roomIndex, etDeviceName);
                                }

                                @Override
                                public void afterTextChanged(Editable s) {

                                }
                            });
                            tools.setEditTextInhibitInputSpeChat(getView(), etDeviceName);
                            final EditText etDeviceName2 = (EditText) v.findViewById(R.id.etDeviceName2);
                            etDeviceName2.addTextChangedListener(new TextWatcher() {
                                @Override
                                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                                }

                                @Override
                                public void onTextChanged(CharSequence s, int start, int before, int count) {
                                    doAdd = !FamilyManager.getFamilyManager().haveSameDeviceInRoom(getView(), s.toString(), roomIndex2, etDeviceName2);
                                }

                                @Override
                                public void afterTextChanged(Editable s) {

                                }
                            });
                            tools.setEditTextInhibitInputSpeChat(getView(), etDeviceName2);
                            final EditText etDeviceName3 = (EditText) v.findViewById(R.id.etDeviceName3);
                            etDeviceName3.addTextChangedListener(new TextWatcher() {
                                @Override
                                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                                }

                                @Override
                                public void onTextChanged(CharSequence s, int start, int before, int count) {
                                    doAdd = !FamilyManager.getFamilyManager().haveSameDeviceInRoom(getView(), s.toString(), roomIndex3, etDeviceName3);
                                }

                                @Override
                                public void afterTextChanged(Editable s) {

                                }
                            });
                            tools.setEditTextInhibitInputSpeChat(getView(), etDeviceName3);
                            String[] roomNames = FamilyManager.getFamilyManager().getRoomNames();
                            // ArrayAdapter needs a non-null array, so a missing list becomes an
                            // empty spinner.
                            if (roomNames == null) {
                                roomNames = new String[0];
                            }
                            ArrayAdapter adapter = new ArrayAdapter(getView(), android.R.layout.simple_spinner_item, roomNames);
                            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                            final Spinner spDeviceRoom = (Spinner) v.findViewById(R.id.spDeviceRoom);
                            spDeviceRoom.setAdapter(adapter);
                            roomIndex = -1;
                            spDeviceRoom.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                                @Override
                                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                                    // The position is later turned into a room id by
                                    // getRoomIdByIndex. getRoomNames must list rooms in that same
                                    // order.
                                    roomIndex = position;
                                    doAdd = !FamilyManager.getFamilyManager().haveSameDeviceInRoom(getView(), etDeviceName.getText().toString(), roomIndex, etDeviceName);
                                }

                                @Override
                                public void onNothingSelected(AdapterView<?> parent) {

                                }
                            });

                            // The second and third name rows are in the layout for every type but
                            // only shown for multi-channel switches. light_sw_2 shows row 2, and
                            // light_sw_3 shows rows 2 and 3.
                            if (type.equals("light_sw_2") || type.equals("light_sw_3")) {
                                etDeviceName.setHint("\u4e00\u4f4d\u5f00\u5173\u540d\u79f0");
                                v.findViewById(R.id.layoutDeviceName2).setVisibility(View.VISIBLE);
                                tools.setEditTextInhibitInputSpeChat(getView(), etDeviceName2);
                                ArrayAdapter adapter2 = new ArrayAdapter(getView(), android.R.layout.simple_spinner_item, roomNames);
                                adapter2.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                                Spinner spDeviceRoom2 = (Spinner) v.findViewById(R.id.spDeviceRoom2);
                                spDeviceRoom2.setAdapter(adapter2);
                                spDeviceRoom2.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                                    @Override
                                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                                        roomIndex2 = position;
                                        doAdd = !FamilyManager.getFamilyManager().haveSameDeviceInRoom(getView(), etDeviceName2.getText().toString(), roomIndex2, etDeviceName2);
                                    }

                                    @Override
                                    public void onNothingSelected(AdapterView<?> parent) {

                                    }
                                });
                                if (type.equals("light_sw_3")) {
                                    v.findViewById(R.id.layoutDeviceName3).setVisibility(View.VISIBLE);
                                    tools.setEditTextInhibitInputSpeChat(getView(), etDeviceName3);
                                    ArrayAdapter adapter3 = new ArrayAdapter(getView(), android.R.layout.simple_spinner_item, roomNames);
                                    adapter3.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                                    Spinner spDeviceRoom3 = (Spinner) v.findViewById(R.id.spDeviceRoom3);
                                    spDeviceRoom3.setAdapter(adapter3);
                                    spDeviceRoom3.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                                        @Override
                                        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                                            roomIndex3 = position;
                                            doAdd = !FamilyManager.getFamilyManager().haveSameDeviceInRoom(getView(), etDeviceName3.getText().toString(), roomIndex3, etDeviceName3);
                                        }

                                        @Override
                                        public void onNothingSelected(AdapterView<?> parent) {

                                        }
                                    });
                                }
                            }


                            Spinner spGateway = (Spinner) v.findViewById(R.id.spGateway);
                            String[] sss = FamilyManager.getFamilyManager().getGatewayNames();
                            if (sss == null) {
                                sss = new String[0];
                            }
                            ArrayAdapter adapter1 = new ArrayAdapter(getView(), android.R.layout.simple_spinner_item, sss);
                            adapter1.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                            spGateway.setAdapter(adapter1);
                            // -1 until the spinner reports a selection. If it is still -1 when OK
                            // is pressed, the add is refused with the no-gateway toast.
                            selectGatewayIndex = -1;
                            spGateway.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                                @Override
                                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                                    // Must line up with family.gateways, because the OK handler
                                    // indexes that list with this position.
                                    selectGatewayIndex = position;
                                }

                                @Override
                                public void onNothingSelected(AdapterView<?> parent) {
                                    selectGatewayIndex = -1;
                                }
                            });

                            ImageView ivDevice = (ImageView) v.findViewById(R.id.ivDevice);
                            // Picture for the device type. The two zero arguments are passed as
                            // they stand.
                            ivDevice.setImageResource(DeviceManager.getDeviceManager().getDevPicture(type, 0, 0));
                            TextView tv = (TextView) v.findViewById(R.id.tvDeviceType);
                            tv.setText(DeviceManager.getDeviceManager().getDevTypeName(type));


                            MAlertDialog.Builder builder = new MAlertDialog.Builder(getView());
                            builder.setTitle("\u7ed9\u8bbe\u5907\u8d77\u4e2a\u540d\u5b57\u5427")
                                    .setContentView(v)
                                    .setPositiveButton(R.string.btn_ok, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            // A duplicate name in the chosen room blocks the add.
                                            // The dialog stays as it is.
                                            if (!doAdd) {
                                                return;
                                            }
                                            String name = etDeviceName.getText().toString().trim();
                                            String name2 = etDeviceName2.getText().toString().trim();
                                            String name3 = etDeviceName3.getText().toString().trim();
                                            // The first name is always required. Channels 2 and 3
                                            // are checked only for the types that show those rows.
                                            if (!"".equals(name)) {
                                                // The non-short-circuit | still gives a plain
                                                // boolean OR here, since both operands are
                                                // side-effect-free equals calls.
                                                if (type.equals("light_sw_3") | type.equals("light_sw_2")) {
                                                    if (type.equals("light_sw_2") && "".equals(name2)) {
                                                        etDeviceName2.setError("\u4e8c\u4f4d\u5f00\u5173\u540d\u79f0\u4e0d\u80fd\u4e3a\u7a7a");
                                                        return;
                                                    } else if (type.equals("light_sw_3")) {
                                                        if ("".equals(name2)) {
                                                            etDeviceName2.setError("\u4e8c\u4f4d\u5f00\u5173\u540d\u79f0\u4e0d\u80fd\u4e3a\u7a7a");
                                                            return;
                                                        } else if ("".equals(name3)) {
                                                            etDeviceName3.setError("\u4e09\u4f4d\u5f00\u5173\u540d\u79f0\u4e0d\u80fd\u4e3a\u7a7a");
                                                            return;
                                                        }
                                                    }
                                                }

                                                if (selectGatewayIndex != -1) {
                                                    // Looked up again from the current family at click
                                                    // time, not captured when the dialog opened.
                                                    GatewayModel gatewayModel = FamilyManager.getFamilyManager().getCurrentFamily().gateways.get(selectGatewayIndex);
                                                    // Only an online gateway (online == 1) is sent the
                                                    // add command. Otherwise the dialog stays open with
                                                    // a long toast.
                                                    if (gatewayModel.online == 1) {
                                                        Integer roomId1 = null;
                                                        Integer roomId2 = null;
                                                        Integer roomId3 = null;
                                                        // Single-channel devices send their room in roomId.
                                                        // Multi-channel switches leave it null and send one
                                                        // id per channel in roomId1 to roomId3, with unused
                                                        // ones left null.
                                                        Integer roomId = null;
                                                        if (type.equals("light_sw_2")) {
                                                            // Channel names travel as one comma-joined string.
                                                            // For example, "A" and "B" become "A,B", and three
                                                            // names become "A,B,C".
                                                            name = name + "," + name2;
                                                            roomId1 = FamilyManager.getFamilyManager().getCurrentFamily().getRoomIdByIndex(roomIndex);
                                                            roomId2 = FamilyManager.getFamilyManager().getCurrentFamily().getRoomIdByIndex(roomIndex2);
                                                        } else if (type.equals("light_sw_3")) {
                                                            name = name + "," + name2 + "," + name3;
                                                            roomId1 = FamilyManager.getFamilyManager().getCurrentFamily().getRoomIdByIndex(roomIndex);
                                                            roomId2 = FamilyManager.getFamilyManager().getCurrentFamily().getRoomIdByIndex(roomIndex2);
                                                            roomId3 = FamilyManager.getFamilyManager().getCurrentFamily().getRoomIdByIndex(roomIndex3);
                                                        } else {
                                                            roomId = FamilyManager.getFamilyManager().getCurrentFamily().getRoomIdByIndex(roomIndex);
                                                        }
                                                        // The add command is published before any key4
                                                        // notice, so the caution dialog does not delay or
                                                        // cancel it.
                                                        MqttManager.getMqttManager().addDev(gatewayModel.uuid, mac, name, roomId, roomId1, roomId2, roomId3, type);
                                                        if ("key4".equals(type)) {
                                                            MAlertDialog.Builder builder = new MAlertDialog.Builder(getView());
                                                            builder.setTitle(R.string.caution)
                                                                    .setMessage(R.string.before_add_key_4)
                                                                    .setPositiveButton(R.string.btn_ok, new DialogInterface.OnClickListener() {
                                                                        @Override
                                                                        public void onClick(DialogInterface dialog, int which) {
                                                                            dialog.dismiss();
                                                                        }
                                                                    })
                                                                    .setNegativeButton(R.string.btn_cancel, null);

                                                            MAlertDialog ad = builder.create();
                                                            ad.show();
                                                        }
                                                        getView().showToast(R.string.adding_dev);
                                                        // The naming dialog is closed only on this
                                                        // successful path.
                                                        dialog.dismiss();
                                                    } else {
                                                        getView().showLongToast(R.string.gateway_offline);
                                                    }
                                                } else {
                                                    getView().showToast(R.string.have_not_gateway_yet);
                                                }
                                            } else {
                                                etDeviceName.setError(getView().getString(R.string.device_null));
                                            }
                                        }
                                    })
                                    .setNegativeButton(R.string.btn_cancel, null);
                            MAlertDialog ad = builder.create();
                            ad.show();
                        } else {
                            getView().showLongToast("\u6dfb\u52a0\u8bbe\u5907\u524d\u8bf7\u5148\u6dfb\u52a0\u4e00\u4e2a\u7f51\u5173");
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    getView().showToast(R.string.exception);
                }
            }
        }
    }

    /**
     * Fetches the latest and minimum gateway firmware and prompts for updates. Gateways below the
     * minimum get a prompt with no cancel button. Gateways only below the latest get an optional
     * prompt.
     */
    private class GetGatewaySoftware extends AsyncTask {
        @Override
        protected Object doInBackground(Object[] params) {
            // 15 is passed to the server request as it stands.
            return NetManager.getNetManager().getGatewaySoftware(15);
        }

        @Override
        protected void onPostExecute(Object o) {
            if (getView() == null) {
                return;
            }
            String result = o.toString();
            // Same sentinel as the device check. Anything else is parsed as JSON, and a missing
            // field ends in the generic exception toast.
            if (result.equals("SERVER_EXCEPTION")) {
                getView().showToast(R.string.internet_exception);
            } else {
                try {
                    JSONObject json = new JSONObject(result);
                    final String url = json.getString("url");
                    final String new_version = json.getString("new_version");
                    final String min_version = json.getString("min_version");
                    // Stored before the family check below, so the minimum version is recorded
                    // even when no family is selected.
                    MyApp.min_gateway_version = min_version;
                    final String md5 = json.getString("md5");
                    FamilyModel family = FamilyManager.getFamilyManager().getCurrentFamily();
                    if (family == null) {
                        return;
                    }
                    final List<GatewayModel> needUpdateGateways = new ArrayList<>();
                    final List<GatewayModel> needToUpdateGateways = new ArrayList<>();
                    Tools tools = new Tools();
                    for (GatewayModel gatewayModel : family.gateways) {
                        // Skips gateways that are offline, report no version or "0", or already
                        // have an update in progress. This keeps a repeated check from pushing
                        // firmware twice.
                        if (gatewayModel.online == 1 && gatewayModel.softwareVer != null && !"0".equals(gatewayModel.softwareVer) && !gatewayModel.isUpdating) {
                            // A gateway lands in at most one list. The forced list is tried first,
                            // and the optional list only when needUpdate is false against
                            // min_version.
                            if (tools.needUpdate(gatewayModel.softwareVer, min_version)) {
                                needToUpdateGateways.add(gatewayModel);
                            } else if (tools.needUpdate(gatewayModel.softwareVer, new_version)) {
                                needUpdateGateways.add(gatewayModel);
                            }
                        }
                    }
                    // The forced prompt takes priority. When it appears, the optional gateways are
                    // updated from its OK button too, instead of getting their own prompt.
                    if (needToUpdateGateways.size() > 0) {
                        if (gatewayUpdateDialog != null && gatewayUpdateDialog.isShowing()) {
                            gatewayUpdateDialog.dismiss();
                        }
                        // No negative button is set on this prompt, unlike the optional one.
                        MAlertDialog.Builder builder1 = new MAlertDialog.Builder(getView());
                        builder1.setTitle("\u7f51\u5173\u68c0\u67e5\u5230\u65b0\u7248\u672c")
                                .setMessage("\u4e3a\u4e86\u65b9\u4fbf\u60a8\u7684\u4f7f\u7528\uff0c\u60a8\u7684\u7f51\u5173\u9700\u8981\u5347\u7ea7\u5230\u6700\u65b0\u7248\u56fa\u4ef6\u3002")
                                .setPositiveButton(R.string.btn_ok, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                        for (GatewayModel gatewayModel : needToUpdateGateways) {
                                            // Rechecked at click time because another prompt or
                                            // check may have started this gateway's update since
                                            // the list was built.
                                            if (!gatewayModel.isUpdating) {
                                                try {
                                                    MqttManager.getMqttManager().updateGateway(gatewayModel.uuid, url, md5);
                                                    // Marked only after updateGateway returns. A throw
                                                    // leaves the flag false, so the next check can offer
                                                    // the gateway again.
                                                    gatewayModel.isUpdating = true;
                                                } catch (Exception e) {
                                                    e.printStackTrace();
                                                    gatewayModel.isUpdating = false;
                                                }
                                            }
                                        }
                                        if (needUpdateGateways.size() > 0) {
                                            if (gatewayUpdateDialog != null && gatewayUpdateDialog.isShowing()) {
                                                gatewayUpdateDialog.dismiss();
                                            }
                                            for (GatewayModel gatewayModel : needUpdateGateways) {
                                                if (!gatewayModel.isUpdating) {
                                                    try {
                                                        MqttManager.getMqttManager().updateGateway(gatewayModel.uuid, url, md5);
                                                        gatewayModel.isUpdating = true;
                                                    } catch (Exception e) {
                                                        e.printStackTrace();
                                                        gatewayModel.isUpdating = false;
                                                    }
                                                }
                                            }
                                        }
                                    }
                                });
                        gatewayUpdateDialog = builder1.create();
                        gatewayUpdateDialog.show();

                    } else if (needUpdateGateways.size() > 0) {
                        // Replaces any earlier prompt so only the latest list of gateways is
                        // offered.
                        if (gatewayUpdateDialog != null && gatewayUpdateDialog.isShowing()) {
                            gatewayUpdateDialog.dismiss();
                        }
                        MAlertDialog.Builder builder = new MAlertDialog.Builder(getView());
                        builder.setTitle("\u7f51\u5173\u68c0\u67e5\u5230\u65b0\u7248\u672c")
                                .setMessage("\u60a8\u6709" + needUpdateGateways.size() + "\u4e2a\u7f51\u5173\u53ef\u4ee5\u5347\u7ea7\u5230\u6700\u65b0\u7248\u56fa\u4ef6\u3002\u73b0\u5728\u5c31\u5347\u7ea7\u5417\uff1f")
                                .setPositiveButton(R.string.btn_ok, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                        for (GatewayModel gatewayModel : needUpdateGateways) {
                                            if (!gatewayModel.isUpdating) {
                                                try {
                                                    MqttManager.getMqttManager().updateGateway(gatewayModel.uuid, url, md5);
                                                    gatewayModel.isUpdating = true;
                                                } catch (Exception e) {
                                                    e.printStackTrace();
                                                    gatewayModel.isUpdating = false;
                                                }
                                            }
                                        }
                                    }
                                })
                                .setNegativeButton(R.string.btn_cancel, null);
                        // Kept so the next check can dismiss this prompt if it is still showing.
                        gatewayUpdateDialog = builder.create();
                        gatewayUpdateDialog.show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    getView().showToast(R.string.exception);
                }
            }
        }
    }
}
