/*
 * Backs the Wi-Fi device list screen. It fills one "all" category with the current family's Wi-Fi
 * devices, binds it to the list and shows or hides the empty view. Tapping a row opens a menu, but
 * only in the user's own family, for rename, delete, room move or firmware update. Rename, delete
 * and move each run an AsyncTask that calls NetManager off the main thread, reads a JSON reply's
 * "success" and "info", and on success updates the local database, the in-memory model and the
 * adapter. Pull-to-refresh only posts a request, and the list is rebuilt when the completion event
 * reaches onEventMainThread, so registerEventBus must be called first. State shared across calls:
 * wifiModel from the last tap, new_fw from the version task, and roomPosition from the room
 * spinner.
 */
package com.SmartHome.zhongnan.presenter;

import android.content.DialogInterface;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.SmartHome.zhongnan.BasePresenter;
import com.SmartHome.zhongnan.R;
import com.SmartHome.zhongnan.adapter.ListAdapter;
import com.SmartHome.zhongnan.adapter.ViewHolder;
import com.SmartHome.zhongnan.contract.WifiDeviceContract;
import com.SmartHome.zhongnan.greendao.DaoHelper;
import com.SmartHome.zhongnan.greendao.model.RoomInfo;
import com.SmartHome.zhongnan.greendao.model.WifiDeviceModelInfo;
import com.SmartHome.zhongnan.model.RoomModel;
import com.SmartHome.zhongnan.model.WifiDeviceModel;
import com.SmartHome.zhongnan.model.manager.FamilyManager;
import com.SmartHome.zhongnan.util.Category;
import com.SmartHome.zhongnan.util.EventMessage;
import com.SmartHome.zhongnan.util.Manager.MqttManager;
import com.SmartHome.zhongnan.util.Manager.NetManager;
import com.SmartHome.zhongnan.util.Manager.SPManager;
import com.SmartHome.zhongnan.util.Tools;
import com.SmartHome.zhongnan.view.Activity.WifiDeviceManagerActivity;
import com.SmartHome.zhongnan.widget.MAlertDialog;
import com.SmartHome.zhongnan.widget.PullToRefreshLayout;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONException;
import org.json.JSONObject;

public class WifiDeviceManagerPresenter extends BasePresenter implements WifiDeviceContract.Presenter{
    /**
     * The categories handed to ListAdapter. initWifiDevice adds the single category wifiDevice, so
     * adapter positions resolve to devices inside it.
     */
    private ArrayList<Category> listWifiDevices = new ArrayList<>();
    /**
     * The category titled with the "all" string. refresh clears and refills it in place, and
     * DeleteWifiDevice removes entries from its mList directly.
     */
    private Category<WifiDeviceModel> wifiDevice;
    private ListAdapter listAdapter;
    /**
     * The device whose menu was opened last. Dialog callbacks read it when they are clicked, not
     * when the menu opened, so they act on whatever row was tapped most recently.
     */
    private WifiDeviceModel wifiModel;
    /**
     * The latest firmware version reported by the server. It stays empty until GetYkIrFWVer
     * succeeds, and the update button compares the device's version against it.
     */
    private String new_fw = "";
    public String fw;
    /**
     * An index into getRoomNames(). The move dialog's OK handler later uses it to index
     * getCurrentFamily().rooms, so both must list rooms in the same order.
     */
    private  int roomPosition = 0;//Spinner中选中的房间位置，用于更换房间使用


    /**
     * Narrows BasePresenter's view to the activity type so that calls like showEmpty and
     * setListAdapter compile. A view of any other type makes the cast throw ClassCastException.
     */
    public WifiDeviceManagerActivity getView() {
        return (WifiDeviceManagerActivity) super.getView();
    }

    @Override
    public void initWifiDevice() {
        // The latest firmware version is fetched alongside, for the update button (as IrYKPresenter does).
        new GetYkIrFWVer().execute();
        // The category must exist before the adapter is built, because the adapter receives
        // listWifiDevices and this category is its only content.
        wifiDevice = new Category<>(getView().getString(R.string.all));
        for (WifiDeviceModel temp : FamilyManager.getFamilyManager().getCurrentFamily().wifiDevices)
            wifiDevice.addItem(temp);
        listWifiDevices.add(wifiDevice);

        listAdapter = new ListAdapter(getView(), listWifiDevices, R.layout.lv_device_item) {
            @Override
            public void convert(ViewHolder holder, Object wifi_device) {
                // Each row object is cast straight to WifiDeviceModel, so the adapter must hand
                // convert device items only.
                WifiDeviceModel model = (WifiDeviceModel) wifi_device;
                ((TextView) holder.getView(R.id.tvItem)).setText(model.getName());
                ((ImageView) holder.getView(R.id.ivImg)).setImageResource(R.mipmap.socket_off);
                if (model.room != null)
                    ((TextView) holder.getView(R.id.tvItemSub)).setText(model.room.name);
                TextView tvItemInfo = (TextView) holder.getView(R.id.tvItemInfo);
                tvItemInfo.setTextColor(WifiDeviceManagerPresenter.this.getView().getResources().getColor(R.color.white));
                // When the device has not reported a firmware version, the label shows the "none"
                // text. The same null check makes the update button show an error tip instead of
                // updating.
                tvItemInfo.setText(model.getFwVer() == null ? "固件版本：暂无" : "固件版本：" + model.getFwVer());
            }
        };
        getView().setListAdapter(listAdapter);
        // Run after the adapter is set, so the empty view matches the initial contents.
        notifyEmpty();
    }

    @Override
    public void refreshWifiDevice() {
        // Nothing is reloaded here. The list changes only when a GET_WIFI_DEVICE_COMPLETE event
        // comes back and onEventMainThread calls refresh.
        EventBus.getDefault().post(new EventMessage("com.SmartHome.zhongnanREFRESH_WIFI_DEVICE"));
    }

    @Override
    public void initRefreshLayout() {
        PullToRefreshLayout.OnRefreshListener listener = new PullToRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
                refreshWifiDevice();

            }

            // Load-more does nothing on this screen.
            @Override
            public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
            }
        };
        getView().setOnRefreshListener(listener);
        // Row taps are wired here, not in initWifiDevice, so rows do nothing until
        // initRefreshLayout has run.
        getView().setOnItemClickListener(mItemClick);
    }

    @Override
    public void registerEventBus() {
        // Needed before the completion event can reach onEventMainThread. EventBus keeps a
        // reference to registered subscribers, so each register must be paired with
        // unregisterEventBus.
        EventBus.getDefault().register(this);
    }

    @Override
    public void unregisterEventBus() {
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void notifyEmpty() {
        // The empty view is shown when getCount() is at most 1. A count of 1 gives 1 - 1 = 0 < 1,
        // so it shows empty; a count of 2 gives 1, which hides it.
        if (wifiDevice.getCount() - 1 < 1)
            getView().showEmpty();
        else
            getView().hideEmpty();
    }

    private AdapterView.OnItemClickListener mItemClick = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
            // Users outside their own family get the no-permission dialog at the end of this
            // method instead of the menu.
            if (FamilyManager.getFamilyManager().getCurrentFamily().isMyFamily) {
                // position is captured as final and passed on to the rename and delete tasks,
                // which look the row up again by that index when the server replies.
                wifiModel = (WifiDeviceModel) listAdapter.getItem(position);

                MAlertDialog.Builder builder = new MAlertDialog.Builder(getView());
                View contentView = getView().getLayoutInflater().inflate(R.layout.layout_wifi_device_menu, null);

                final Button btnName = (Button) contentView.findViewById(R.id.btn_renameIR);
                Button btnDelete = (Button) contentView.findViewById(R.id.btn_deleteIR);
                Button btnMoveIR = (Button) contentView.findViewById(R.id.btn_move_wifi);
                final Button btnUpdate = (Button) contentView.findViewById(R.id.btn_updateIR);
                builder.setContentView(contentView);
                builder.setCanceledOnTouchOutside(true);
                builder.setTitle(wifiModel.getName());
                final MAlertDialog dialog = builder.create();
                dialog.show();
                //改名
                btnName.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        MAlertDialog.Builder builder = new MAlertDialog.Builder(getView());
                        View contentView = getView().getLayoutInflater().inflate(R.layout.layout_editir_menu, null);
                        final EditText IrName = (EditText) contentView.findViewById(R.id.btn_editeirname);
                        // Applies the Tools input filter for special characters to the name field
                        // before the current name is filled in.
                        new Tools().setEditTextInhibitInputSpeChat(getView(), IrName);
                        IrName.setText(wifiModel.getName());
                        // Puts the caret at the end of the current name so it can be edited
                        // straight away.
                        IrName.setSelection(wifiModel.getName().length());
                        builder.setContentView(contentView);
                        builder.setTitle(getView().getString(R.string.update_name));
                        builder.setPositiveButton(getView().getString(R.string.OK), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                                // An empty name and an unchanged name both show the name-empty
                                // toast. Only the accepted branch dismisses the dialog and sends
                                // the request.
                                if (!"".equals(IrName.getText().toString()) && !IrName.getText().toString().equals(wifiModel.getName())) {
                                    dialog.dismiss();
                                    // The uuid identifies the device to the server, and position
                                    // lets the task find the in-memory model to rename on success.
                                    new RenameWifiDeviceName(IrName.getText().toString(), position, wifiModel.getUuid()).execute();
                                } else {
                                    getView().showToast(getView().getString(R.string.wifi_device_name_empty));
                                }
                            }
                        });
                        builder.setNegativeButton(getView().getString(R.string.btn_cancel), null);
                        builder.create().show();
                    }
                });
                //删除
                btnDelete.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        new MAlertDialog.Builder(getView())
                                .setTitle(R.string.btn_delete_device)
                                .setMessage(R.string.ensure_delete_device)
                                .setPositiveButton(R.string.btn_ok, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                        // The uuid is read now, but the row to remove is found
                                        // again by position when the reply arrives.
                                        new DeleteWifiDevice(wifiModel.getUuid(), position).execute();
                                    }
                                })
                                .setNegativeButton(R.string.btn_cancel, null)
                                .create()
                                .show();
                    }
                });
                //移动设备
                btnMoveIR.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        View view = LayoutInflater.from(getView()).inflate(R.layout.fragment_select_family, null);
                        Spinner spinner = (Spinner) view.findViewById(R.id.spinnerFamily);
                        String[] rooms = FamilyManager.getFamilyManager().getRoomNames();
                        // getRoomNames may return null; an empty array keeps the ArrayAdapter
                        // valid, giving a spinner with no entries.
                        if (rooms == null)
                            rooms = new String[0];
                        ArrayAdapter<String> adapter = new ArrayAdapter<String>(getView(), android.R.layout.simple_spinner_item, rooms);
                        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                        spinner.setAdapter(adapter);
                        // A device with no room keeps the spinner's default first entry.
                        if (wifiModel.room != null)
                            spinner.setSelection(FamilyManager.getFamilyManager().getRoomPositionById(wifiModel.room.id));
                        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                            @Override
                            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                                // When the spinner is laid out, it reports its first selection
                                // through this callback, so roomPosition matches the preselected
                                // room even if the user never touches it.
                                roomPosition = position;
                            }

                            @Override
                            public void onNothingSelected(AdapterView<?> parent) {
                            }
                        });
                        new MAlertDialog.Builder(getView())
                                .setTitle(R.string.select_room)
                                .setContentView(view)
                                .setPositiveButton(R.string.btn_ok, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();

                                        RoomModel fromRoom = wifiModel.room;
                                        // A device with no room always counts as changed.
                                        // Otherwise the spinner index is compared with the current
                                        // room's index: for a device in the room at index 2,
                                        // picking index 2 sends nothing, and picking 4 sends a
                                        // move.
                                        boolean changed = wifiModel.room == null || roomPosition != FamilyManager.getFamilyManager().getRoomPositionById(wifiModel.room.id);
                                        if (changed) {
                                            RoomModel toRoom = FamilyManager.getFamilyManager().getCurrentFamily().rooms.get(roomPosition);
                                            // A device with no room is sent with from-room id 0.
                                            // The same 0 reaches setDBAfterMoveRoom, where no room
                                            // record is found for it.
                                            new MoveWifiDevice(wifiModel.getId() + "", fromRoom == null ? 0 : fromRoom.id, toRoom.id).execute();
                                        }
                                    }
                                })
                                .setNegativeButton(R.string.cancel, null)
                                .create()
                                .show();
                    }
                });
                //更新固件
                btnUpdate.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        if (wifiModel.getFwVer() == null) {
                            getView().showToast(R.string.update_wifi_device_err_tip);
                        } else {
                            // The update is sent only when compareVersions accepts new_fw against
                            // the device's version; otherwise a tip is shown.
                            if (new Tools().compareVersions(new_fw, wifiModel.getFwVer())) {
                                fw = wifiModel.getFwVer();
                                // The update goes out over MQTT with no loading indicator, and
                                // this class does not track its result.
                                MqttManager.getMqttManager().WifiUpdate(wifiModel, new_fw);
                            } else {
                                getView().showToast(R.string.update_wifi_device_err_tip2);
                            }
                        }
                    }
                });
            } else {
                new MAlertDialog.Builder(getView())
                        .setTitle(R.string.no_permission)
                        .setMessage(R.string.cant_edit_family)
                        .setPositiveButton(R.string.btn_i_know, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        })
                        .setNegativeButton(R.string.btn_cancel, null)
                        .create()
                        .show();
            }
        }
    };

    /**
     * With no threadMode given, EventBus delivers on the posting thread, so this event must be
     * posted from the main thread because the handler touches views.
     */
    @Subscribe
    public void onEventMainThread(EventMessage eventMessage) {
        // Every other action is ignored here. refreshDone ends the pull-to-refresh state before
        // the list is rebuilt.
        if (eventMessage.getAction().equals("com.SmartHome.zhongnanGET_WIFI_DEVICE_COMPLETE")) {
            getView().refreshDone();
            refresh();
        }
    }

    private void refresh() {
        // The existing category is cleared and refilled rather than replaced, because the adapter
        // reaches it through listWifiDevices and would not see a new object.
        wifiDevice.clearItem();
        for (WifiDeviceModel temp : FamilyManager.getFamilyManager().getCurrentFamily().wifiDevices) {
            wifiDevice.addItem(temp);
        }
        listAdapter.notifyDataSetChanged();
        notifyEmpty();
    }

    private class DeleteWifiDevice extends AsyncTask {
        private String uuid;
        private int position;

        private DeleteWifiDevice(String uuid, int position) {
            this.uuid = uuid;
            this.position = position;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The activity may be gone when a task starts or finishes, so the view is checked for
            // null before use.
            if (getView() != null)
                getView().showLoading();
        }

        @Override
        protected Object doInBackground(Object[] params) {
            // The reply is either the marker "SERVER_EXCEPTION" for a network failure or a JSON
            // body with "success" and "info".
            return NetManager.getNetManager().deleteWifiDevice(uuid);
        }

        @Override
        protected void onPostExecute(Object o) {
            if (getView() != null) {
                String res = o.toString();
                getView().hideLoading();
                if (res.equals("SERVER_EXCEPTION"))
                    getView().showToast(getView().getString(R.string.internet_exception));
                else {
                    try {
                        JSONObject root = new JSONObject(res);
                        boolean success = root.getBoolean("success");
                        String info = root.getString("info");
                        // The server's info text is shown as a toast on both success and failure.
                        getView().showToast(info);

                        if (success) {
                            WifiDeviceModel model = (WifiDeviceModel) listAdapter.getItem(position);
                            // The model is removed from the category's list directly, then its
                            // database record is found by uuid and deleted with table code 10, the
                            // same code rename saves with.
                            wifiDevice.mList.remove(model);
                            //获取数据库的家电对象进行删除操作
                            WifiDeviceModelInfo record = DaoHelper.getHelper().queryWifiDevicefromUUid(getView(), model.getUuid() + "");
                            DaoHelper.getHelper().delete(getView(), record, 10);
                            listAdapter.notifyDataSetChanged();
                            // Posts the same refresh request as pull-to-refresh, so the server
                            // list is reloaded after the local removal.
                            EventBus.getDefault().post(new EventMessage("com.SmartHome.zhongnanREFRESH_WIFI_DEVICE"));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }

    }

    private class RenameWifiDeviceName extends AsyncTask {
        private int position;
        private String name;
        private String uuid;

        private RenameWifiDeviceName(String name, int position, String uuid) {
            this.name = name;
            this.position = position;
            this.uuid = uuid;
        }

        @Override
        protected void onPreExecute() {
            getView().showLoading();
        }

        @Override
        protected Object doInBackground(Object[] ink) {
            return NetManager.getNetManager().editWifiDeviceName(uuid, name);
        }

        @Override
        protected void onPostExecute(Object o) {
            if (getView() != null) {
                String res = o.toString();
                getView().hideLoading();
                if (res.equals("SERVER_EXCEPTION"))
                    getView().showToast(getView().getString(R.string.internet_exception));
                else {
                    try {
                        JSONObject root = new JSONObject(res);
                        boolean success = root.getBoolean("success");
                        String info = root.getString("info");
                        getView().showToast(info);
                        if (success) {
                            // As with delete, the row is looked up by the position captured when
                            // the menu was opened.
                            WifiDeviceModel model = (WifiDeviceModel) listAdapter.getItem(position);
                            //获取数据库的家电对象进行修改操作
                            WifiDeviceModelInfo record = DaoHelper.getHelper().queryWifiDevicefromUUid(getView(), model.getUuid() + "");
                            record.setName(name);
                            // The database record is saved before the in-memory model is renamed,
                            // so both carry the new name when the adapter redraws.
                            DaoHelper.getHelper().save(getView(), record, 10);
                            model.setName(name);
                            listAdapter.notifyDataSetChanged();
                            EventBus.getDefault().post(new EventMessage("com.SmartHome.zhongnanREFRESH_WIFI_DEVICE"));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    private class GetYkIrFWVer extends AsyncTask
    {
        @Override
        protected void onPreExecute() {
            // Runs when the screen initializes, so the loading indicator shows while the version
            // is fetched.
            getView().showLoading();
        }

        @Override
        protected Object doInBackground(Object[] params) {
            return NetManager.getNetManager().getIrFwVer();
        }

        @Override
        protected void onPostExecute(Object o) {
            if (getView() != null) {
                String res = o.toString();
                getView().hideLoading();
                if (res.equals("SERVER_EXCEPTION"))
                    getView().showToast(getView().getString(R.string.internet_exception));
                else {
                    try {
                        JSONObject root = new JSONObject(res);
                        boolean success = root.getBoolean("success");
                        String info = root.getString("info");
                        // The server's info text is shown even on this startup fetch.
                        getView().showToast(info);
                        if (success) {
                            // Stores the version the update button compares against; a failed
                            // fetch leaves new_fw as it was.
                            new_fw = root.getString("version");
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }


    }

    /**
     * 根据房间ID移除WIFI记录
     *
     * @param old_room_id 原房间ID
     * @param new_room_id 新房间ID
     * @param wifiId      WIFI设备ID
     */
    public void setDBAfterMoveRoom(int old_room_id, int new_room_id, String wifiId) {
        /*
        删除旧房间中的WIFI设备
         */
        RoomInfo oldRoomInfo = DaoHelper.getHelper().queryRoomfromRid(getView(), String.valueOf(old_room_id));
        // The old and new room records are each saved on their own, so a failure between the two
        // saves leaves the device listed in neither room or in both. A device that was in no room
        // (old_room_id 0) has no old record to change.
        if (oldRoomInfo != null) {
            // The room record keeps device ids as a comma-terminated list. Removing "7" from
            // "3,7,": split gives ["3","7"], because String.split drops the trailing empty entry,
            // and the rebuilt string is "3,".
            String strID = oldRoomInfo.getWifi_id();
            String[] split = strID.split(",");
            String newDeviceId = "";
            for (int i = 0; i < split.length; i++) {
                if (!split[i].equals(wifiId))
                    newDeviceId += split[i] + ",";//转成以“,”分割的字符串
            }
            oldRoomInfo.setWifi_id(newDeviceId);//修改后的房间WIFI设备ID
            // Room records are saved with table code 1.
            DaoHelper.getHelper().save(getView(), oldRoomInfo, 1);
        }
        /*
        添加新房间的WIFI设备
         */
        RoomInfo newRoomInfo = DaoHelper.getHelper().queryRoomfromRid(getView(), String.valueOf(new_room_id));
        // The id is appended in the same comma-terminated form: "3," plus "7" gives "3,7,". The
        // list is not checked for an existing copy first.
        String newDevices = newRoomInfo.getWifi_id();
        newDevices += wifiId + ",";
        newRoomInfo.setWifi_id(newDevices);
        DaoHelper.getHelper().save(getView(), newRoomInfo, 1);
    }

    /**
     * 移动设备
     */
    private class MoveWifiDevice extends AsyncTask {
        private int from_room_id;
        private int to_room_id;
        private String wifi_device_id;
        private WifiDeviceModel model = wifiModel;

        private MoveWifiDevice(String wifi_device_id, int from_room_id, int to_room_id) {
            this.wifi_device_id = wifi_device_id;
            this.from_room_id = from_room_id;
            this.to_room_id = to_room_id;
        }

        @Override
        protected void onPreExecute() {
            getView().showLoading();
        }

        @Override
        protected Object doInBackground(Object[] ink) {
            // Sends the device id string together with the from-room id (0 when the device had no
            // room) and the to-room id chosen in the spinner.
            return NetManager.getNetManager().moveWifiDevice(wifi_device_id, from_room_id, to_room_id);
        }

        @Override
        protected void onPostExecute(Object o) {
            if (getView() == null)
                return;
            String res = o.toString();
            getView().hideLoading();
            if (res.equals("SERVER_EXCEPTION"))
                getView().showToast(R.string.no_internet);
            else {
                try {
                    JSONObject root = new JSONObject(res);
                    boolean success = root.getBoolean("success");
                    String info = root.getString("info");
                    getView().showToast(info);

                    if (success) {
                        // MoveWifiDevice uses the device captured when the task was created, so
                        // it updates the device that was moved.
                        model.room = FamilyManager.getFamilyManager().getRoomById(to_room_id);
                        // The new room is stored in three places: the in-memory model, SPManager
                        // keyed by device id, and the room records updated by setDBAfterMoveRoom.
                        SPManager.getSPManager().setWifiDeviceRoomId(getView(), model.getId(), to_room_id);
                        EventBus.getDefault().post(new EventMessage("com.SmartHome.zhongnanREFRESH_ROOMS"));
                        // Moves the device id between the comma lists of the old and new room
                        // records, using the same room ids that were sent to the server.
                        setDBAfterMoveRoom(from_room_id, to_room_id, model.getId());
                        listAdapter.notifyDataSetChanged();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    // Unlike the other tasks, a JSON parse failure here also shows the generic
                    // failure toast.
                    getView().showToast(R.string.fail);
                }
            }

        }

    }

}
