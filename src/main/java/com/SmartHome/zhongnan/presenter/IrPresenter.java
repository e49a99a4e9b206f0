/*
 * Shows the infrared remotes of every gateway in YKManager as a list grouped by gateway, and
 * handles edits to them. initIR builds one Category per gateway into listIRs and binds it through
 * a ListAdapter. refresh rebuilds the same list when a GET_YK_COMPLETE event arrives. Clicking an
 * item in a family the user owns opens a menu with three actions. Moving a room sends server
 * requests on plain threads and updates local storage. Renaming and deleting run as AsyncTasks
 * that update the database, the in-memory models and the list. The view must be attached, and
 * registerEventBus called, for these paths to work.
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
import com.SmartHome.zhongnan.contract.IrContract;
import com.SmartHome.zhongnan.greendao.DaoHelper;
import com.SmartHome.zhongnan.greendao.model.IRInfo;
import com.SmartHome.zhongnan.greendao.model.NewIRInfo;
import com.SmartHome.zhongnan.greendao.model.RoomInfo;
import com.SmartHome.zhongnan.model.RoomModel;
import com.SmartHome.zhongnan.model.YKCenterModel;
import com.SmartHome.zhongnan.model.YKModel;
import com.SmartHome.zhongnan.model.manager.FamilyManager;
import com.SmartHome.zhongnan.model.manager.YKManager;
import com.SmartHome.zhongnan.util.Category;
import com.SmartHome.zhongnan.util.EventMessage;
import com.SmartHome.zhongnan.util.Manager.NetManager;
import com.SmartHome.zhongnan.util.Manager.SPManager;
import com.SmartHome.zhongnan.util.Tools;
import com.SmartHome.zhongnan.view.Activity.IrActivity;
import com.SmartHome.zhongnan.widget.MAlertDialog;
import com.SmartHome.zhongnan.widget.PullToRefreshLayout;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONArray;
import org.json.JSONObject;

public class IrPresenter extends BasePresenter implements IrContract.Presenter {
    /**
     * Created only in initIR; refresh and both tasks call notifyDataSetChanged on it, so initIR
     * must run before any of them.
     */
    private ListAdapter listAdapter;
    /**
     * The adapter is given this same list object, so refresh and DeleteIr clear and refill it in
     * place rather than replacing it.
     */
    private List<Category> listIRs = new ArrayList<>();
    /**
     * Index into the current family's room list. The spinner listener writes it and the move
     * dialog's OK button reads it; it starts at 0.
     */
    private int roomPosition = 0;
    /**
     * Built on the UI thread just before a background thread is started that reads it to send the
     * remove request.
     */
    private JSONObject jsonRemove;
    /**
     * Same pattern as jsonRemove, for the save request to the new room.
     */
    private JSONObject jsonSave;

    @Override
    public IrActivity getView() {
        return (IrActivity) super.getView();
    }

    @Override
    public void initIR() {
        for (YKCenterModel ykCenterModel : YKManager.getykManager().gizWifiDevices) {
            Category category = new Category(ykCenterModel.getName());
            for (YKModel ykModel : ykCenterModel.getYkModelList()) {
                category.addItem(ykModel);
            }
            listIRs.add(category);
        }
        // Each bound item is cast to YKModel. The icon lookup parses version as an int, so version
        // must be numeric text here.
        listAdapter = new ListAdapter(getView(), listIRs, R.layout.lv_device_item) {
            @Override
            public void convert(ViewHolder helper, Object item) {
                YKModel model = (YKModel) item;
                ((TextView) helper.getView(R.id.tvItem)).setText(model.name);
                ((ImageView) helper.getView(R.id.ivImg)).setImageResource(YKManager.getykManager().getYKPicByType(model.type, Integer.parseInt(model.version)));
                // Version "0" picks the new-type name lookup; any other version uses the older
                // lookup.
                TextView textView = (TextView) helper.getView(R.id.tvItemInfo);
                if ("0".equals(model.version)) {
                    textView.setText(YKManager.getykManager().getNewTypeByTid(model.type));
                } else {
                    textView.setText(YKManager.getykManager().getTypeByTid(model.type));
                }
                // A remote with no room leaves the sub-label untouched.
                if (model.room != null) {
                    ((TextView) helper.getView(R.id.tvItemSub)).setText(model.room.name);
                }
            }
        };
        // The adapter must be set on the view before notifyEmpty, which only toggles the empty
        // view.
        getView().setListAdapter(listAdapter);
        notifyEmpty();
    }

    @Override
    public void refreshIR() {
        EventBus.getDefault().post(new EventMessage("com.SmartHome.zhongnanREFRESH_YK"));
    }

    @Override
    public void initRefreshLayout() {
        PullToRefreshLayout.OnRefreshListener listener = new PullToRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
                refreshIR();
            }

            @Override
            public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
            }
        };
        getView().setOnRefreshListener(listener);
        getView().setOnItemClickListener(mItemClick);
    }

    /**
     * Room records keep their remote ids as comma-joined text with a trailing comma. For example,
     * old "5,7,9," with ykId "7" splits to 5, 7, 9, skips 7, and is saved as "5,9,". A new room
     * "3," becomes "3,7,".
     */
    private void setDBAfterMoveRoom(int oldRoomNo, int newRoomNo, String ykId) {
        // Rooms are looked up by their number as a string, so both ids are converted with
        // String.valueOf.
        RoomInfo roomInfo = DaoHelper.getHelper().queryRoomfromRid(getView(), String.valueOf(oldRoomNo));
        String[] strArray = roomInfo.getIr_id().split(",");
        String oldKeyId = "";
        //去掉原来房间的ykid
        for (String irid : strArray) {
            if (!irid.equals(ykId)) {
                oldKeyId += irid + ",";
            }
        }
        roomInfo.setIr_id(oldKeyId);
        DaoHelper.getHelper().save(getView(), roomInfo, 1);

        roomInfo = DaoHelper.getHelper().queryRoomfromRid(getView(), String.valueOf(newRoomNo));
        // Appends without checking for an existing entry. It relies on the stored text already
        // ending in a comma.
        String newKeyId = roomInfo.getIr_id() + ykId + ",";
        roomInfo.setIr_id(newKeyId);
        DaoHelper.getHelper().save(getView(), roomInfo, 1);
    }

    @Override
    public void registerEventBus() {
        EventBus.getDefault().register(this);
    }

    @Subscribe
    public void onEventMainThread(EventMessage event) {
        if (event.getAction().equals("com.SmartHome.zhongnanGET_YK_COMPLETE")) {
            getView().refreshDone();
            refresh();
        }
    }

    /**
     * Same grouping as initIR, but it reuses the existing adapter instead of creating a new one.
     */
    private void refresh() {
        listIRs.clear();
        for (YKCenterModel ykCenterModel : YKManager.getykManager().gizWifiDevices) {
            Category category = new Category(ykCenterModel.getName());
            for (YKModel ykModel : ykCenterModel.getYkModelList()) {
                category.addItem(ykModel);
            }
            listIRs.add(category);
        }
        listAdapter.notifyDataSetChanged();
        notifyEmpty();
    }

    @Override
    public void unregisterEventBus() {
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void notifyEmpty() {
        if (YKManager.getykManager().gizWifiDevices.size() <= 0) {
            getView().showEmpty();
            return;
        } else {
            // Example: two categories with counts 3 and 1 give 2 + 0 = 2, so the list is shown.
            // Counts of 1 and 1 give 0, so the empty view stays.
            int size = 0;
            for (Category category : listIRs) {
                size += (category.getCount() - 1);
            }
            if (size > 0) {
                getView().hideEmpty();
            } else {
                getView().showEmpty();
            }
        }
    }

    /**
     * item点击事件
     */
    private AdapterView.OnItemClickListener mItemClick = new AdapterView.OnItemClickListener() {
        // Editing is allowed only when the current family is the user's own. Otherwise a
        // no-permission notice is shown and nothing else happens.
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            /**
             * 红外 删除,修改,改房间操作
             */
            if (FamilyManager.getFamilyManager().getCurrentFamily().isMyFamily) {
                // The clicked position is captured here and reused by the rename and delete
                // handlers after the menu closes.
                final YKModel ykModel = (YKModel) listAdapter.getItem(position);
                final MAlertDialog.Builder builder = new MAlertDialog.Builder(getView());
                View vCustom = getView().getLayoutInflater().inflate(R.layout.layout_ir_menu, null);
                Button btnDelete = (Button) vCustom.findViewById(R.id.btn_deleteIR);
                Button btnReName = (Button) vCustom.findViewById(R.id.btn_updateIR);
                final Button btnMoveRoom = (Button) vCustom.findViewById(R.id.btnMoveRoom);
                builder.setContentView(vCustom);
                builder.setCanceledOnTouchOutside(true);
                builder.setTitle(ykModel.name);
                // The menu dialog is shown first, and each button dismisses it before opening its
                // own follow-up dialog.
                final MAlertDialog dialog = builder.create();
                dialog.show();

                btnMoveRoom.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // 改房间
                        dialog.dismiss();

                        // Builds a spinner over the current family's room names for the user to
                        // choose a target room.
                        LayoutInflater inflater = LayoutInflater.from(getView());
                        View vSpinner = inflater.inflate(R.layout.fragment_select_family, null);
                        final Spinner spinner = (Spinner) vSpinner.findViewById(R.id.spinnerFamily);
                        String[] strRoomNames = FamilyManager.getFamilyManager().getRoomNames();
                        // A null name array becomes an empty one, so the spinner gets an adapter
                        // with no items.
                        if (strRoomNames == null)
                            strRoomNames = new String[]{};

                        ArrayAdapter<String> spinnerAdapter = new ArrayAdapter<>(getView(), android.R.layout.simple_spinner_item, strRoomNames);
                        spinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                        spinner.setAdapter(spinnerAdapter);
                        // Preselects the remote's current room when it has one; otherwise the
                        // spinner keeps its default selection.
                        if (ykModel.room != null) {
                            int position = FamilyManager.getFamilyManager().getRoomPositionById(ykModel.room.id);
                            spinner.setSelection(position);
                        }
                        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                            @Override
                            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                                // Stores the choice in the shared field, because the OK handler
                                // below reads roomPosition and not the spinner itself.
                                roomPosition = position;
                            }

                            @Override
                            public void onNothingSelected(AdapterView<?> parent) {

                            }
                        });
                        MAlertDialog.Builder dialog = new MAlertDialog.Builder(getView())
                                .setTitle(R.string.select_room)
                                .setContentView(vSpinner)
                                .setPositiveButton(R.string.btn_ok, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                        // Read before addYK is called, so it refers to the room
                                        // the remote had when OK was pressed.
                                        final RoomModel oldRoom = ykModel.room;
                                        boolean bChange = true;
                                        // If the chosen index equals the current room's index,
                                        // nothing is sent or saved. A remote without a room always
                                        // counts as a change.
                                        if (ykModel.room != null) {
                                            if (roomPosition == FamilyManager.getFamilyManager().getRoomPositionById(ykModel.room.id)) {
                                                bChange = false;
                                            }
                                        }
                                        if (!bChange)
                                            return;
                                        // roomPosition is used directly as an index into the
                                        // family's rooms, matching the order of the names shown in
                                        // the spinner.
                                        RoomModel roomModel = FamilyManager.getFamilyManager().getCurrentFamily().rooms.get(roomPosition);
                                        // A false return from addYK shows the same-name toast
                                        // before any server request is sent.
                                        if (!roomModel.addYK(ykModel)) {
                                            getView().showToast(getView().getString(R.string.same_name_device_already));
                                            return;
                                        }
                                        // The remove request is built and sent only when the item
                                        // already had a room. Moving an item with no room only
                                        // sends the save request.
                                        if (oldRoom != null) {
                                            // Request shape:
                                            // {"ir":[{"room_id":old,"ir_id":[id]}]}. A JSON error
                                            // is only printed, and the thread is still started.
                                            try {
                                                jsonRemove = new JSONObject();//发送服务器需要
                                                JSONArray array = new JSONArray();
                                                jsonRemove.put("ir", array);
                                                JSONObject ir_array = new JSONObject();
                                                ir_array.put("room_id", oldRoom.id);
                                                JSONArray array1 = new JSONArray();
                                                ir_array.put("ir_id", array1);
                                                array1.put(ykModel.id);
                                                array.put(ir_array);
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                            // The network call runs off the UI thread, and its
                                            // result is not checked. Failures are only printed.
                                            new Thread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    try {
                                                        NetManager.getNetManager().removeRoomIr(jsonRemove);
                                                    } catch (Exception e) {
                                                        e.printStackTrace();
                                                    }
                                                }
                                            }).start();
                                        }

                                        try {
                                            // Request shape: {"room_id":new,"ir_id":[id]}.
                                            jsonSave = new JSONObject();//发送服务器需要
                                            jsonSave.put("room_id", roomModel.id);
                                            JSONArray array = new JSONArray();
                                            jsonSave.put("ir_id", array);
                                            array.put(ykModel.id);
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }

                                        // Started right after the remove thread, with no ordering
                                        // between the two requests.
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

                                        // Local updates run right away, without waiting for either
                                        // server request.
                                        SPManager.getSPManager().setYKRoomId(getView(), ykModel.id, roomModel.id);
                                        // Tells other listeners that device placement changed.
                                        EventBus.getDefault().post(new EventMessage("com.SmartHome.zhongnanADD_DEV_COMPLETE"));
                                        // Moves the id text between the two room records, using
                                        // the steps traced on setDBAfterMoveRoom.
                                        setDBAfterMoveRoom(oldRoom.id, roomModel.id, String.valueOf(ykModel.id));
                                        // Redraws the list so the new room name appears in the
                                        // item's sub-label.
                                        listAdapter.notifyDataSetChanged();
                                    }
                                })
                                .setNegativeButton(R.string.btn_cancel, null);
                        dialog.create().show();
                    }
                });
                // Opens a rename dialog prefilled with the current name.
                btnReName.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        // Re-reads the model from the adapter at the captured position.
                        final YKModel ykModel = (YKModel) listAdapter.getItem(position);
                        final MAlertDialog.Builder mBuilder = new MAlertDialog.Builder(getView());
                        View selfView = getView().getLayoutInflater().inflate(R.layout.layout_editir_menu, null);
                        final EditText IrName = (EditText) selfView.findViewById(R.id.btn_editeirname);
                        Tools tools = new Tools();
                        // Applies Tools' input restriction to the name field before the text is
                        // set.
                        tools.setEditTextInhibitInputSpeChat(getView(), IrName);
                        IrName.setText(ykModel.name);
                        // Places the cursor after the existing name.
                        IrName.setSelection(ykModel.name.length());
                        mBuilder.setContentView(selfView);
                        mBuilder.setTitle(getView().getString(R.string.update_name));
                        mBuilder.setPositiveButton(getView().getString(R.string.OK), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // An empty name shows a toast instead, and dismiss is called only
                                // for a non-empty name.
                                if (!"".equals(IrName.getText().toString())) {
                                    dialog.dismiss();
                                    // Passes id, position and version so the task can choose the
                                    // API and the database table.
                                    new RenameIr(IrName.getText().toString(), ykModel.id, position, ykModel.version).execute();
                                } else {
                                    getView().showToast(getView().getString(R.string.ir_name_empty));
                                }
                            }
                        });
                        mBuilder.setNegativeButton(getView().getString(R.string.btn_cancel), null);
                        mBuilder.create().show();
                    }
                });
                // Asks for confirmation before deleting.
                btnDelete.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        MAlertDialog.Builder dialog = new MAlertDialog.Builder(getView())
                                .setTitle(R.string.btn_delete_device)
                                .setMessage(R.string.ensure_delete_device)
                                .setPositiveButton(R.string.btn_ok, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                        final YKModel ykModel = (YKModel) listAdapter.getItem(position);
                                        // Finds the gateway that owns this remote by its id, so
                                        // its uuid can be sent with the delete request.
                                        YKCenterModel ykCenterModel = YKManager.getykManager().getDevicebyID(String.valueOf(ykModel.id));
                                        // Constructor arguments are in the order id, position,
                                        // uuid, version.
                                        new DeleteIr(ykModel.id, position, ykCenterModel.getUuid(), ykModel.version).execute();
                                    }
                                })
                                .setNegativeButton(R.string.btn_cancel, null);
                        dialog.create().show();
                    }
                });
            } else {
                MAlertDialog.Builder dialog = new MAlertDialog.Builder(getView())
                        .setTitle(R.string.no_permission)
                        .setMessage(R.string.cant_edit_family)
                        .setPositiveButton(R.string.btn_i_know, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        })
                        .setNegativeButton(R.string.btn_cancel, null);
                dialog.create().show();
            }
        }
    };


    /**
     * 重命名红外设备
     */
    private class RenameIr extends AsyncTask {
        /**
         * Values saved when the rename task is created and used in every step of the task.
         */
        private String name;
        private int ykid;
        private int position;
        private String version;

        private RenameIr(String name, int ykid, int position, String version) {
            this.name = name;
            this.ykid = ykid;
            this.position = position;
            this.version = version;
        }

        @Override
        protected void onPreExecute() {
            // The loading indicator is hidden again in onPostExecute, once the view is still
            // present.
            getView().showLoading();
        }

        @Override
        protected Object doInBackground(Object[] params) {
            if ("0".equals(version)) {
                return NetManager.getNetManager().editNewIrName(ykid, name);
            } else {
                return NetManager.getNetManager().editIrName(ykid, name);
            }
        }

        @Override
        protected void onPostExecute(Object result) {
            if (getView() != null) {
                String ret = result.toString();
                getView().hideLoading();
                // "SERVER_EXCEPTION" shows a network error. Any other reply is treated as success.
                if (ret.equals("SERVER_EXCEPTION")) {
                    getView().showToast(getView().getString(R.string.internet_exception));
                } else {
                    getView().showToast(getView().getString(R.string.edit_success));
                    // The item is identified by the id and version saved when the task was created.
                    if ("0".equals(version)) {
                        // Version "0" records live in NewIRInfo, saved with table code 7; others
                        // live in IRInfo, saved with code 4.
                        NewIRInfo irInfo = DaoHelper.getHelper().queryNewIrinfofromIid(getView(), ykid + "");
                        irInfo.setName(name);
                        DaoHelper.getHelper().save(getView(), irInfo, 7);
                    } else {
                        IRInfo irInfo = DaoHelper.getHelper().queryIrinfofromIid(getView(), ykid + "");
                        irInfo.setName(name);
                        DaoHelper.getHelper().save(getView(), irInfo, 4);
                    }
                    //(需要修改model 里的name  一级结构的名称同时也要修改)
                    for (YKCenterModel y : YKManager.getykManager().gizWifiDevices) {
                        // Renames every remote with this id under every gateway, not just the
                        // first match.
                        List<YKModel> list = y.getYkModelList();
                        for (YKModel y1 : list) {
                            if (y1.id == ykid) {
                                y1.name = name;
                            }
                        }
                    }
                    // The adapter holds the same model objects, so redrawing is enough to show the
                    // new name.
                    listAdapter.notifyDataSetChanged();
                    // Tells other listeners that remote data changed.
                    EventBus.getDefault().post(new EventMessage("com.SmartHome.zhongnanADD_IR_COMPLETE"));
                }
            }
        }
    }

    /**
     * 删除红外数据
     */
    private class DeleteIr extends AsyncTask {
        /**
         * Values saved when the delete task is created; uuid identifies the owning gateway for the
         * request.
         */
        private int id;
        private String uuid;
        private int position;
        private String version;

        private DeleteIr(int id, int position, String uuid, String version) {
            this.id = id;
            this.uuid = uuid;
            this.position = position;
            this.version = version;
        }

        @Override
        protected void onPreExecute() {
            // Shows loading only if the view is still attached.
            super.onPreExecute();
            if (getView() != null) {
                getView().showLoading();
            }
        }

        @Override
        protected Object doInBackground(Object[] params) {
            if ("0".equals(version)) {
                return NetManager.getNetManager().deleteNewIr(id, uuid);
            } else {
                return NetManager.getNetManager().deleteIr(id, uuid);
            }
        }

        @Override
        protected void onPostExecute(Object o) {
            if (getView() != null) {
                String ret = o.toString();
                getView().hideLoading();
                if (ret.equals("SERVER_EXCEPTION")) {
                    getView().showToast(getView().getString(R.string.internet_exception));
                } else {
                    // Stores -1 as this remote's room id in SharedPreferences.
                    SPManager.getSPManager().setYKRoomId(getView(), id, -1);
                    // The item is identified by the id saved when the task was created.
                    for (YKCenterModel y : YKManager.getykManager().gizWifiDevices) {
                        List<YKModel> list = y.getYkModelList();
                        // Iterates backwards so removing index i does not shift elements still to
                        // be visited; every matching entry is removed.
                        for (int i = list.size() - 1; i >= 0; i--) {
                            if (list.get(i).id == id) {
                                list.remove(i);
                            }
                        }
                    }
                    // Rebuilds the grouping from the updated models, the same way refresh does. It
                    // does not call notifyEmpty.
                    listIRs.clear();
                    for (YKCenterModel ykCenterModel : YKManager.getykManager().gizWifiDevices) {
                        Category category = new Category(ykCenterModel.getName());
                        for (YKModel y1 : ykCenterModel.getYkModelList()) {
                            category.addItem(y1);
                        }
                        listIRs.add(category);
                    }
                    // Deletes the local record from the table matching the version, with the same
                    // codes 7 and 4 used by rename.
                    if ("0".equals(version)) {
                        NewIRInfo irinfo = DaoHelper.getHelper().queryNewIrinfofromIid(getView(), id + "");
                        DaoHelper.getHelper().delete(getView(), irinfo, 7);
                    } else {
                        IRInfo irinfo = DaoHelper.getHelper().queryIrinfofromIid(getView(), id + "");
                        DaoHelper.getHelper().delete(getView(), irinfo, 4);
                    }
                    getView().showToast(getView().getString(R.string.tv_delete_yk_ok));
                    // Redraws from the rebuilt listIRs.
                    listAdapter.notifyDataSetChanged();
                    // Posts the same reload request that refreshIR sends.
                    EventBus.getDefault().post(new EventMessage("com.SmartHome.zhongnanREFRESH_YK"));
                }
            }
        }
    }
}
