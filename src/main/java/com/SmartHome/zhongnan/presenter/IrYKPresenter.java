/*
 * Manages the screen that lists the infrared remote hubs held in the shared YKManager device list.
 * initIR starts a background fetch of the newest firmware version into new_fw, fills the single
 * category IRMine from gizWifiDevices and hands the adapter to the activity. Tapping a row opens a
 * rename, delete or firmware-update menu, and only the owner of the current family gets it. Rename
 * and delete run as AsyncTasks whose results update the in-memory model, the local database record
 * and the list. EventBus messages bring reloads and firmware-update replies, so registerEventBus
 * must be called before those events can arrive.
 */
package com.SmartHome.zhongnan.presenter;

import android.content.DialogInterface;
import android.os.AsyncTask;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.SmartHome.zhongnan.BasePresenter;
import com.SmartHome.zhongnan.R;
import com.SmartHome.zhongnan.adapter.ListAdapter;
import com.SmartHome.zhongnan.adapter.ViewHolder;
import com.SmartHome.zhongnan.contract.IrYKContract;
import com.SmartHome.zhongnan.greendao.DaoHelper;
import com.SmartHome.zhongnan.greendao.model.NewYKInfo;
import com.SmartHome.zhongnan.greendao.model.YKInfo;
import com.SmartHome.zhongnan.model.FamilyModel;
import com.SmartHome.zhongnan.model.YKCenterModel;
import com.SmartHome.zhongnan.model.manager.FamilyManager;
import com.SmartHome.zhongnan.model.manager.YKManager;
import com.SmartHome.zhongnan.util.Category;
import com.SmartHome.zhongnan.util.EventMessage;
import com.SmartHome.zhongnan.util.Manager.MqttManager;
import com.SmartHome.zhongnan.util.Manager.NetManager;
import com.SmartHome.zhongnan.util.Tools;
import com.SmartHome.zhongnan.view.Activity.IrYKActivity;
import com.SmartHome.zhongnan.widget.MAlertDialog;
import com.SmartHome.zhongnan.widget.PullToRefreshLayout;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONException;
import org.json.JSONObject;

public class IrYKPresenter extends BasePresenter implements IrYKContract.Presenter {
    /**
     * Created in initIR; refresh, notifyEmpty and the tasks use it afterwards, so initIR has to
     * run first.
     */
    private ListAdapter listAdapter;
    /**
     * Holds only IRMine, so the adapter shows a single section.
     */
    private ArrayList<Category> listIRs = new ArrayList<>();
    private Category<YKCenterModel> IRMine;
    /**
     * Holds the firmware version the device reported just before an update request is sent.
     */
    public String fw;

    /**
     * Latest firmware version from the server. It stays empty until GetYkIrFWVer gets a successful
     * reply, and the update button compares against it.
     */
    private String new_fw = "";

    @Override
    public IrYKActivity getView() {
        return (IrYKActivity) super.getView();
    }

    /**
     * Opens the per-device menu. The row model is taken from the adapter at the clicked position,
     * and each button closes the menu before it acts.
     */
    private AdapterView.OnItemClickListener mItemClick = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
            // Only the current user's own family may edit devices. Other users get the
            // no-permission dialog in the else branch.
            if (FamilyManager.getFamilyManager().getCurrentFamily().isMyFamily) {
                final YKCenterModel ykModel = (YKCenterModel) listAdapter.getItem(position);

                MAlertDialog.Builder builder = new MAlertDialog.Builder(getView());
                View v = getView().getLayoutInflater().inflate(R.layout.layout_ir_yk_menu, null);
                Button btnReName = (Button) v.findViewById(R.id.btn_renameIR);
                Button btnDelete = (Button) v.findViewById(R.id.btn_deleteIR);
                Button btnUpdate = (Button) v.findViewById(R.id.btn_updateIR);
                builder.setContentView(v);
                builder.setCanceledOnTouchOutside(true);
                builder.setTitle(ykModel.getName());
                final MAlertDialog dialog = builder.create();
                dialog.show();
                //重命名
                btnReName.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        MAlertDialog.Builder builder = new MAlertDialog.Builder(getView());
                        View editView = getView().getLayoutInflater().inflate(R.layout.layout_editir_menu, null);
                        final EditText IrName = (EditText) editView.findViewById(R.id.btn_editeirname);
                        new Tools().setEditTextInhibitInputSpeChat(getView(), IrName);
                        IrName.setText(ykModel.getName());
                        // Puts the cursor after the current name, so a 5-character name gives
                        // selection 5.
                        IrName.setSelection(ykModel.getName().length());
                        builder.setContentView(editView);
                        builder.setTitle(getView().getString(R.string.update_name));
                        builder.setPositiveButton(getView().getString(R.string.OK), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Rejects an empty name or one equal to the current name. In that
                                // case the toast is shown and dismiss is not called.
                                if ("".equals(IrName.getText().toString()) || IrName.getText().toString().equals(ykModel.getName())) {
                                    getView().showToast(getView().getString(R.string.ir_name_empty));
                                } else {
                                    dialog.dismiss();
                                    // Integer.parseInt throws NumberFormatException if the id is
                                    // not numeric. position is the row index at click time; the
                                    // result is matched to its row by uuid when it arrives.
                                    new RenameykIr(IrName.getText().toString(), Integer.parseInt(ykModel.getId()), position, ykModel.getUuid()).execute();
                                }
                            }
                        });
                        builder.setNegativeButton(getView().getString(R.string.btn_cancel), null);
                        builder.create().show();
                    }
                });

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
                                        // The row is found again by id when the result arrives,
                                        // not by this position.
                                        new DeleteYKIr(Integer.parseInt(ykModel.getId()), position).execute();

                                    }
                                })
                                .setNegativeButton(R.string.btn_cancel, null).create().show();
                    }
                });

                btnUpdate.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        // A device that never reported a version cannot be compared, so it only
                        // gets a tip.
                        if (ykModel.getFw_ver() == null) {
                            getView().showToast(R.string.update_ir_err_tip);
                        } else if (new Tools().compareVersions(new_fw, ykModel.getFw_ver())) {
                            fw = ykModel.getFw_ver();
                            MqttManager.getMqttManager().YKUpdate(ykModel, new_fw);
                        } else {
                            getView().showToast(R.string.update_ir_err_tip2);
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
                        .setNegativeButton(R.string.btn_cancel, null).create().show();
            }
        }
    };


    @Override
    public void initIR() {
        new GetYkIrFWVer().execute();
        IRMine = new Category<>(getView().getString(R.string.all));
        FamilyModel model = FamilyManager.getFamilyManager().getCurrentFamily();
        if (model != null) {
            IRMine.name = model.name;
        }
        for (YKCenterModel ykCenterModel : YKManager.getykManager().gizWifiDevices) {
            IRMine.addItem(ykCenterModel);
        }
        listIRs.add(IRMine);

        // Every row uses the same remote icon and shows the firmware version as subtitle. A device
        // with no version reads "null" in that subtitle.
        listAdapter = new ListAdapter(getView(), listIRs, R.layout.lv_item) {
            @Override
            public void convert(ViewHolder holder, Object item) {
                YKCenterModel YKModel = (YKCenterModel) item;
                TextView tvName = (TextView) holder.getView(R.id.tvItem);
                tvName.setText(YKModel.getName());
                ImageView ivImg = (ImageView) holder.getView(R.id.ivImg);
                ivImg.setImageResource(R.mipmap.ir_remote_off);
                TextView subTitle = (TextView) holder.getView(R.id.tvItemInfo);
                subTitle.setTextColor(IrYKPresenter.this.getView().getResources().getColor(R.color.white));
                subTitle.setText("固件版本：" + YKModel.getFw_ver());
            }
        };
        getView().setListAdapter(listAdapter);
        notifyEmpty();
    }


    @Override
    public void refreshIR() {
        EventBus.getDefault().post(new EventMessage("com.SmartHome.zhongnanREFRESH_YK"));
    }

    @Override
    public void initRefreshLayout() {
        final PullToRefreshLayout.OnRefreshListener listener = new PullToRefreshLayout.OnRefreshListener() {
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

    @Override
    public void registerEventBus() {
        EventBus.getDefault().register(this);

    }

    @Subscribe
    public void onEventMainThread(EventMessage event) {
        String type = event.getAction();

        if (type.equals("com.SmartHome.zhongnanGET_YK_COMPLETE")) {
            getView().refreshDone();
            refresh();
        } else if (type.equals("com.SmartHome.zhongnanIR_UPDATE_FW")) {
            int res = (int) event.get("res", -1);
            if (res == 0) {
                //开始升级
                getView().showToast("正在准备升级...");
            }
            if (res == 1) {
                getView().showToast("升级失败");
            }

        }
    }

    /**
     * Refills IRMine from the shared device list instead of patching it, so items added or removed
     * elsewhere show up. The empty view is then checked again.
     */
    private void refresh() {
        IRMine.clearItem();
        for (YKCenterModel ykCenterModel : YKManager.getykManager().gizWifiDevices) {
            IRMine.addItem(ykCenterModel);
        }

        listAdapter.notifyDataSetChanged();
        notifyEmpty();
    }


    @Override
    public void unregisterEventBus() {
        EventBus.getDefault().unregister(this);
    }

    /**
     * Hides the empty view only when IRMine.getCount() is at least 2. A count of 1 shows it, and a
     * count of 2 hides it.
     */
    @Override
    public void notifyEmpty() {
        if (IRMine.getCount() - 1 >= 1) {
            getView().hideEmpty();
        } else {
            getView().showEmpty();
        }
    }

    /**
     * Linear search of the shared list. A null uuid never matches and returns null.
     */
    private YKCenterModel findYKByUuid(String uuid) {
        for (YKCenterModel m : YKManager.getykManager().gizWifiDevices) {
            if (uuid != null && uuid.equals(m.getUuid())) {
                return m;
            }
        }
        return null;
    }

    /**
     * Compares the decimal text of the id, so 12 matches "12" but not "012".
     */
    private YKCenterModel findYKById(int id) {
        for (YKCenterModel m : YKManager.getykManager().gizWifiDevices) {
            if (String.valueOf(id).equals(m.getId())) {
                return m;
            }
        }
        return null;
    }

    /**
     * Raw AsyncTask whose result is the server reply as a string. "SERVER_EXCEPTION" marks a
     * network failure, and any other reply is parsed as JSON.
     */
    private class GetYkIrFWVer extends AsyncTask {

        @Override
        protected void onPreExecute() {
            getView().showLoading();
        }

        @Override
        protected Object doInBackground(Object[] params) {
            return NetManager.getNetManager().getIrFwVer();
        }

        @Override
        protected void onPostExecute(Object o) {
            // The activity may be gone by the time the reply arrives, and in that case the reply
            // is ignored.
            if (getView() != null) {
                String s = o.toString();
                getView().hideLoading();
                if (s.equals("SERVER_EXCEPTION")) {
                    getView().showToast(getView().getString(R.string.internet_exception));
                } else {
                    JSONObject json_result = null;
                    try {
                        json_result = new JSONObject(s);
                        boolean success = json_result.getBoolean("success");
                        String info = json_result.getString("info");
                        // The server's info text is shown whether or not success is true.
                        getView().showToast(info);
                        if (success) {
                            new_fw = json_result.getString("version");
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * Renames a device on the server. The local copy is updated only after a "success" reply.
     */
    private class RenameykIr extends AsyncTask {
        private String name;
        private int ykid;
        private int position;
        private String uuid;

        private RenameykIr(String name, int ykid, int position, String uuid) {
            this.name = name;
            this.ykid = ykid;
            this.position = position;
            this.uuid = uuid;
        }

        @Override
        protected void onPreExecute() {
            getView().showLoading();
        }

        @Override
        protected Object doInBackground(Object[] params) {

            return NetManager.getNetManager().editYKIRName(ykid, name);

        }

        @Override
        protected void onPostExecute(Object o) {
            if (getView() != null) {
                String s = o.toString();
                getView().hideLoading();
                if (s.equals("SERVER_EXCEPTION")) {
                    getView().showToast(getView().getString(R.string.internet_exception));
                } else if (s.equals("success")) {
                    getView().showToast(getView().getString(R.string.edit_success));
                    // The device may have been removed while the request ran. In that case the
                    // name is saved on the server only.
                    YKCenterModel model2 = findYKByUuid(uuid);
                    if (model2 == null) {
                        return;
                    }
                    // Which database record holds the device depends on isNew(), and each kind is
                    // saved with its own table code.
                    if (model2.isNew()) {
                        NewYKInfo info = DaoHelper.getHelper().queryNewYKfromUUid(getView(), uuid);
                        info.setName(name);
                        DaoHelper.getHelper().save(getView(), info, 6);
                    } else {
                        YKInfo info = DaoHelper.getHelper().queryYKfromUUid(getView(), uuid);
                        info.setName(name);
                        DaoHelper.getHelper().save(getView(), info, 3);
                    }
                    // The in-memory model is renamed after the database record, so the redraw
                    // shows the new name.
                    model2.setName(name);
                    listAdapter.notifyDataSetChanged();
                } else {
                    getView().showToast(getView().getString(R.string.fail));
                }

            }
        }
    }

    /**
     * Deletes a device on the server for the current family. The server call reads the current
     * family on the background thread.
     */
    private class DeleteYKIr extends AsyncTask {
        private int id;
        private int position;

        private DeleteYKIr(int id, int position) {
            this.id = id;
            this.position = position;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (getView() != null) {
                getView().showLoading();
            }

        }

        @Override
        protected Object doInBackground(Object[] params) {

            return NetManager.getNetManager().deleteYKIR(FamilyManager.getFamilyManager().getCurrentFamily().id, id);

        }

        @Override
        protected void onPostExecute(Object o) {
            if (getView() != null) {
                String s = o.toString();
                getView().hideLoading();
                if (s.equals("SERVER_EXCEPTION")) {
                    getView().showToast(getView().getString(R.string.internet_exception));
                } else if (s.equals("success")) {
                    YKCenterModel model = findYKById(id);
                    // A missing local model still counts as deleted, so only the toast is shown.
                    if (model == null) {
                        getView().showToast(getView().getString(R.string.tv_delete_ir_ok));
                        return;
                    }
                    // The model is removed from both the displayed category and the shared manager
                    // list, so a later refresh cannot bring it back from the stale list.
                    IRMine.mList.remove(model);
                    YKManager.getykManager().gizWifiDevices.remove(model);
                    if (model.isNew()) {
                        // The uuid is turned into a string with "" + so that a null uuid is looked
                        // up as "null".
                        NewYKInfo info = DaoHelper.getHelper().queryNewYKfromUUid(getView(), "" + model.getUuid());
                        DaoHelper.getHelper().delete(getView(), info, 6);
                    } else {
                        YKInfo info = DaoHelper.getHelper().queryYKfromUUid(getView(), "" + model.getUuid());
                        DaoHelper.getHelper().delete(getView(), info, 3);
                    }

                    listAdapter.notifyDataSetChanged();
                    getView().showToast(getView().getString(R.string.tv_delete_ir_ok));
                    // Asks for a full reload after the local removal, so the list ends up matching
                    // the server.
                    EventBus.getDefault().post(new EventMessage("com.SmartHome.zhongnanREFRESH_YK"));
                } else {
                    getView().showToast(getView().getString(R.string.fail));
                }
            }
        }
    }
}
