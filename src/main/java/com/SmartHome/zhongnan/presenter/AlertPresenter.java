/*
 * Presents a family's alert list: it binds an adapter to the current family's alerts and fetches
 * them from the server in pages of ten on background tasks. It also lets the user sort, delete and
 * clear alerts. Fetch, delete and clear results all write into the shared alerts list of
 * FamilyManager's current family, then call sortListByType(currentSort) and update the empty view,
 * so the chosen sort survives every change. currentIndex holds the paging offset: a refresh resets
 * it to zero and each page adds its item count. Network results arrive as strings, where
 * SERVER_EXCEPTION and fail mark errors and anything else is parsed as JSON.
 */
package com.SmartHome.zhongnan.presenter;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;

import com.SmartHome.zhongnan.BasePresenter;
import com.SmartHome.zhongnan.R;
import com.SmartHome.zhongnan.adapter.AlertAdapter;
import com.SmartHome.zhongnan.contract.AlertContract;
import com.SmartHome.zhongnan.model.AlertModel;
import com.SmartHome.zhongnan.model.FamilyModel;
import com.SmartHome.zhongnan.model.manager.FamilyManager;
import com.SmartHome.zhongnan.util.EventMessage;
import com.SmartHome.zhongnan.util.Manager.NetManager;
import com.SmartHome.zhongnan.view.Activity.AlertActivity;
import com.SmartHome.zhongnan.view.Activity.AlertInfoActivity;
import com.SmartHome.zhongnan.widget.MAlertDialog;
import com.SmartHome.zhongnan.widget.PullToRefreshLayout;

import java.util.ArrayList;
import java.util.Collections;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONObject;

public class AlertPresenter extends BasePresenter implements AlertContract.Presenter{
    /**
     * Created in initAlert; every sort and every finished task replaces its list, so it must exist
     * before sortListByType runs.
     */
    public AlertAdapter alertAdapter;
    /**
     * Each column has an ascending and a descending code, and SORT_ALL shows the family list
     * without sorting.
     */
    public final int SORT_ALL = 0, TYPE_ASC = 1, TYPE_DESC = 2, ROOM_ASC = 3, ROOM_DESC = 4, TIME_ASC = 5, TIME_DESC = 6;
    //上一次升降序
    public int currentSort = SORT_ALL, lastType, lastRoom, lastTime;
    /**
     * Page size sent with every fetch request.
     */
    private final int COUNT = 10;
    /**
     * Server offset of the next page; set to 0 when a refresh task is built and advanced by the
     * number of alerts each fetch returns, e.g. 10 after a full first page, then 14 after a page
     * of 4.
     */
    private int currentIndex = 0;
    @Override
    public AlertActivity getView() {
        // The cast assumes this presenter is attached to an AlertActivity; the tasks check the
        // result for null before touching the screen.
        return (AlertActivity)super.getView();
    }

    @Override
    public void initAlert() {
        // Without a current family the adapter gets a fresh empty list, and getAlert then starts
        // no fetch either.
        if(FamilyManager.getFamilyManager().getCurrentFamily() != null)
            alertAdapter = new AlertAdapter(getView(), FamilyManager.getFamilyManager().getCurrentFamily().alerts);
        else
            alertAdapter = new AlertAdapter(getView(), new ArrayList<>());
        getView().setAdapter(alertAdapter);
        // The fetch is asynchronous, so the notifyEmpty that follows reflects the alerts already
        // in memory; the task runs it again when the page arrives.
        getAlert(true);
        notifyEmpty();
    }

    @Override
    public void getAlert(boolean isRefresh) {
        FamilyModel familyModel = FamilyManager.getFamilyManager().getCurrentFamily();
        if(familyModel != null) {
            // The GetAlertTask constructor resets paging for a refresh before execute, so
            // doInBackground already reads the new offset.
            new GetAlertTask(familyModel.id, isRefresh).execute();
        }
    }

    @Override
    public void sortListByType(int sortType) {
        // Hands the family list itself to the adapter, so alerts appear in the order the pages
        // were appended.
        if(sortType == SORT_ALL) {
            alertAdapter.setList(FamilyManager.getFamilyManager().getCurrentFamily().alerts);
        } else {
            if (FamilyManager.getFamilyManager().getCurrentFamily().alerts != null) {
                AlertModel tempItem1, tempItem2;
                //拷贝一份便于排序,并排序
                ArrayList<AlertModel> alerts = new ArrayList<>();
                alerts.addAll(FamilyManager.getFamilyManager().getCurrentFamily().alerts);
                // Bubble sort: each outer pass moves the item that compareItemByType ranks last to
                // position i, and swaps happen only on a strict true, so equal items keep their
                // order. Example TIME_DESC with times 5, 9, 7: pass i=2 gives 9, 5, 7 and then 9,
                // 7, 5; pass i=1 finds 9 before 7 and leaves it.
                for (int i = alerts.size() - 1; i > 0; i--) {
                    for (int j = 0; j < i; j++) {
                        tempItem1 = alerts.get(j);
                        tempItem2 = alerts.get(j + 1);
                        if (compareItemByType(tempItem1, tempItem2, sortType)) {
                            tempItem1 = alerts.get(j);
                            tempItem2 = alerts.get(j + 1);
                            // Removing and re-inserting at j and then at j+1 exchanges the two
                            // neighbours and keeps the list size.
                            alerts.remove(j);
                            alerts.add(j, tempItem2);
                            alerts.remove(j + 1);
                            alerts.add(j + 1, tempItem1);
                        }
                    }
                }
                //需要翻转列表的类型
                if (sortType == TYPE_DESC || sortType == ROOM_DESC || sortType == TIME_ASC) {
                    // After the pass, type and room are ascending and time order is newest first.
                    // TYPE_DESC, ROOM_DESC and TIME_ASC reverse the whole result, which also flips
                    // the order of ties.
                    Collections.reverse(alerts);
                }
                // Only the sorted copy goes to the adapter; the family list keeps its fetch order,
                // which GetAlertTask appends to and SORT_ALL shows.
                alertAdapter.setList(alerts);
            }
        }
        //修改上次升降序
        if(sortType == TYPE_ASC || sortType == TYPE_DESC) {
            lastType = sortType;
        } else if(sortType == ROOM_ASC || sortType == ROOM_DESC)
            lastRoom = sortType;
        else if(sortType == TIME_ASC || sortType == TIME_DESC)
            lastTime = sortType;
        // Every fetch, delete and clear reapplies currentSort, so the view keeps the user's sort
        // after the list changes; SORT_ALL leaves lastType, lastRoom and lastTime as they were.
        currentSort = sortType;

    }
    /**
     * Returns true when alert1 must follow alert2 in the base order; an unknown sort code always
     * returns false, so nothing is swapped.
     */
    private boolean compareItemByType(AlertModel alert1, AlertModel alert2, int sortType) {
        boolean result = false;
        switch (sortType) {
            case TYPE_ASC:
            case TYPE_DESC:
                if(alert1.deviceType.compareTo(alert2.deviceType) > 0)
                    result = true;
                break;
            case ROOM_ASC:
            case ROOM_DESC:
                // If either alert lacks a device model or a room, that pair is never swapped, so
                // such alerts do not move past their neighbour in that comparison.
                if(alert1.deviceModel != null && alert2.deviceModel != null && alert1.deviceModel.room != null
                        && alert2.deviceModel.room != null && alert1.deviceModel.room.name.compareTo(alert2.deviceModel.room.name) > 0)
                    result = true;
                break;
            case TIME_ASC:
            case TIME_DESC:
                // Uses less-than where the other columns use greater-than, so a later alert is
                // moved forward.
                if(alert1.time < alert2.time)
                    result = true;
                break;
        }
        return result;
    }

    @Override
    public void initOnRefreshListener() {
        PullToRefreshLayout.OnRefreshListener onRefreshListener = new PullToRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
                // Pulling down restarts from offset 0 and pulling up asks for the next page;
                // without a network neither starts a task.
                if(NetManager.getNetManager().isNetworkAvailable(getView()))
                    getAlert(true);
            }

            @Override
            public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
                if(NetManager.getNetManager().isNetworkAvailable(getView()))
                    getAlert(false);
            }
        };
        getView().setOnRefreshListener(onRefreshListener);
    }

    @Override
    public void initOnItemClickListener() {
        AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                //点击警报弹出菜单选项
                final AlertModel alertModel = alertAdapter.getItem(position);
                View contentView = LayoutInflater.from(getView()).inflate(R.layout.layout_alert_menu, null);
                final MAlertDialog dialog = new MAlertDialog.Builder(getView()).setTitle(R.string.tv_alert_menu)
                        .setContentView(contentView)
                        .setCanceledOnTouchOutside(true)
                        .create();
                dialog.show();
                Button btnAlertInfo = (Button) contentView.findViewById(R.id.btnAlertInfo);
                Button btnDeleteAlert = (Button) contentView.findViewById(R.id.btnDeleteAlert);
                Button btnClearAlert = (Button) contentView.findViewById(R.id.btnClearAlert);
                //如果不是我的家庭，隐藏掉删除和清空报警按钮
                if (!FamilyManager.getFamilyManager().getCurrentFamily().isMyFamily) {
                    LinearLayout layoutDeleteAlert = (LinearLayout) contentView.findViewById(R.id.layoutDeleteAlert);
                    LinearLayout layoutClearAlert = (LinearLayout) contentView.findViewById(R.id.layoutClearAlert);
                    layoutDeleteAlert.setVisibility(View.GONE);
                    layoutClearAlert.setVisibility(View.GONE);
                }
                btnAlertInfo.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The menu closes first; the alert id travels as the extra "id", and
                        // request code 1 sends the result back to the AlertActivity.
                        dialog.dismiss();
                        Intent intent = new Intent(getView(), AlertInfoActivity.class);
                        intent.putExtra("id", alertModel.id);
                        getView().startActivityForResult(intent, 1);
                    }
                });

                btnDeleteAlert.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The menu closes and a second confirmation dialog must be accepted before
                        // anything is sent to the server.
                        dialog.dismiss();

                        new MAlertDialog.Builder(getView()).setTitle(R.string.btn_delete_alert)
                                .setMessage(R.string.ensure_delete_alert)
                                .setPositiveButton(R.string.btn_ok, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int i) {
                                        // This dismisses the confirmation dialog passed in, which
                                        // shadows the menu dialog of the same name.
                                        dialog.dismiss();
                                        // DeleteAlertTask removes the alert with this id from the
                                        // family list on success.
                                        new DeleteAlertTask(alertModel.id).execute();
                                    }
                                })
                                .setNegativeButton(R.string.btn_cancel, null)
                                .create()
                                .show();
                    }
                });

                btnClearAlert.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        new MAlertDialog.Builder(getView()).setTitle(R.string.btn_clear_alert)
                                .setMessage(R.string.ensure_clear_alert)
                                .setPositiveButton(R.string.btn_ok, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int i) {
                                        dialog.dismiss();
                                        // The family is read again at confirmation time, so the
                                        // clear goes to whichever family is current then.
                                        FamilyModel familyModel = FamilyManager.getFamilyManager().getCurrentFamily();
                                        if(familyModel != null)
                                            new ClearAlertTask(familyModel.id).execute();
                                    }
                                })
                                .setNegativeButton(R.string.btn_cancel, null)
                                .create()
                                .show();
                    }
                });
            }
        };
        getView().setOnItemClickListener(onItemClickListener);
    }

    @Override
    public void notifyEmpty() {
        FamilyModel familyModel = FamilyManager.getFamilyManager().getCurrentFamily();
        if(familyModel != null) {
            // Reads the family list rather than the adapter, so an active sort does not affect the
            // result.
            if(familyModel.alerts.size() > 0) {
                getView().hideEmpty();
            } else {
                getView().showEmpty();
            }
        } else
            getView().showEmpty();
    }

    @Override
    public void refreshMain() {
        // Posts a string action on the default EventBus so subscribers registered for it can
        // react; nothing in this presenter receives it.
        EventBus.getDefault().post(new EventMessage("com.SmartHome.zhongnanREFRESH_ALERT"));
    }

    /**
     * Fetches one page of COUNT alerts starting at currentIndex for the given family and merges it
     * into the family list on the UI thread.
     */
    private class GetAlertTask extends AsyncTask {
        private int familyId;
        private boolean isRefresh;

        public GetAlertTask(int familyId, boolean isRefresh) {
            this.familyId = familyId;
            this.isRefresh = isRefresh;
            if(isRefresh)
                currentIndex = 0;
        }

        @Override
        protected Object doInBackground(Object[] objects) {
            // Runs off the UI thread; onPostExecute checks the toString of this result for the
            // error markers.
            return NetManager.getNetManager().getAlert(familyId, currentIndex, COUNT);
        }

        @Override
        protected void onPostExecute(Object o) {
            // The activity can be gone when the network call returns, so all screen work is
            // skipped when getView() is null.
            if(getView() != null) {
                // The indicator is stopped before the result is inspected, so it also ends on
                // errors.
                if (isRefresh)
                    getView().refreshDone();
                else
                    getView().loadDone();
                String result = o.toString();
                if (result.equals("SERVER_EXCEPTION")) {
                    getView().showToast(getView().getString(R.string.internet_exception));
                } else if ("fail".equals(result)) {
                    getView().showToast(getView().getString(R.string.fail));
                } else {
                    // On a refresh the list is cleared only after a reply that is not an error, so
                    // a failed refresh keeps the old alerts.
                    if (isRefresh)
                        FamilyManager.getFamilyManager().getCurrentFamily().alerts.clear();
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        JSONArray jsonArray = jsonObject.getJSONArray("alert_list");
                        JSONObject alertObj = null;
                        AlertModel alertModel = null;
                        for (int i = 0; i < jsonArray.length(); i++) {
                            alertObj = jsonArray.getJSONObject(i);
                            // Each entry needs id, uuid, mac, time and dev_type; a missing key
                            // throws, leaving the alerts parsed so far in the list and
                            // currentIndex unchanged.
                            alertModel = new AlertModel(alertObj.getInt("id"),
                                    alertObj.getString("uuid"),
                                    alertObj.getString("mac"),
                                    alertObj.getLong("time"),
                                    alertObj.getString("dev_type"));
                            FamilyManager.getFamilyManager().getCurrentFamily().alerts.add(alertModel);
                        }
                        //刷新列表
                        sortListByType(currentSort);
                        notifyEmpty();
                        if(jsonArray.length() == 0) {
                            if(!isRefresh)// 刷新状态第一次获取到最后也显示没有更多数据，这时候没有没有任何数据，不应该提示
                                getView().showToast(R.string.no_more_content);
                        }
                        // The offset moves by the count actually received, so an empty page leaves
                        // it where it was.
                        currentIndex += jsonArray.length();
                    } catch (Exception e) {
                        e.printStackTrace();
                        getView().showToast(getView().getString(R.string.exception));
                    }
                }
            }
        }
    }

    /**
     * Deletes one alert on the server behind a loading indicator, then drops it from the family
     * list.
     */
    private class DeleteAlertTask extends AsyncTask {
        private int alertId;

        public DeleteAlertTask(int alertId) {
            this.alertId = alertId;
        }

        @Override
        protected void onPreExecute() {
            getView().showLoading();
        }

        @Override
        protected Object doInBackground(Object[] objects) {
            return NetManager.getNetManager().deleteAlert(alertId);
        }

        @Override
        protected void onPostExecute(Object o) {
            if(getView() != null) {
                getView().hideLoading();
                String result = o.toString();
                if(result.equals("SERVER_EXCEPTION"))
                    getView().showToast(getView().getString(R.string.internet_exception));
                else if(result.equals("success")) {
                    // The item is removed locally without fetching the list again. The alert is
                    // found by id, removed, and the sort is applied again.
                    for (AlertModel alert : FamilyManager.getFamilyManager().getCurrentFamily().alerts) {
                        if (alert.id == alertId) {
                            FamilyManager.getFamilyManager().getCurrentFamily().alerts.remove(alert);
                            // Leaving the for-each right after remove stops iteration over a list
                            // that was just changed, which Java's standard list iterators reject
                            // with ConcurrentModificationException; at most one match is removed.
                            break;
                        }
                    }
                    sortListByType(currentSort);
                    notifyEmpty();
                } else
                    getView().showToast(getView().getString(R.string.fail));
            }
        }
    }

    /**
     * Clears all alerts of a family on the server; on success the local list is emptied and the
     * sort reapplied, which leaves the adapter empty.
     */
    private class ClearAlertTask extends AsyncTask {
        private int familyId;

        public ClearAlertTask(int familyId) {
            this.familyId = familyId;
        }

        @Override
        protected void onPreExecute() {
            getView().showLoading();
        }

        @Override
        protected Object doInBackground(Object[] objects) {
            return NetManager.getNetManager().clearAlert(familyId);
        }

        @Override
        protected void onPostExecute(Object o) {
            if(getView() != null) {
                getView().hideLoading();
                String result = o.toString();
                if(result.equals("SERVER_EXCEPTION"))
                    getView().showToast(getView().getString(R.string.internet_exception));
                else if(result.equals("success")) {
                    FamilyManager.getFamilyManager().getCurrentFamily().alerts.clear();
                    sortListByType(currentSort);
                    // The list is known to be empty here, so the empty view is shown directly
                    // instead of through notifyEmpty.
                    getView().showEmpty();
                } else
                    getView().showToast(getView().getString(R.string.fail));
            }
        }
    }
}
