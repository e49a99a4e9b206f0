/*
 * Shows the current family's door opening records as a pageable list and lets the user delete one
 * record or all of them. initData builds the single category and adapter once, joins the family's
 * gateway ids and starts getDoorTask. getDoorTask fetches COUNT records from offset currentIndex
 * into familyDoorModel. Pull to refresh restarts at offset 0 and clears the category, while load
 * more continues from the offset. Item clicks open a dialog whose choices start deleteOpenInfo or
 * deleteAllOpenInfo, and each task updates the adapter and the empty view when the server replies.
 */
package com.SmartHome.zhongnan.presenter;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.TextView;

import com.SmartHome.zhongnan.BasePresenter;
import com.SmartHome.zhongnan.R;
import com.SmartHome.zhongnan.adapter.ListAdapter;
import com.SmartHome.zhongnan.adapter.ViewHolder;
import com.SmartHome.zhongnan.contract.DoorContract;
import com.SmartHome.zhongnan.model.DoorModel;
import com.SmartHome.zhongnan.model.FamilyModel;
import com.SmartHome.zhongnan.model.GatewayModel;
import com.SmartHome.zhongnan.model.manager.FamilyManager;
import com.SmartHome.zhongnan.util.Category;
import com.SmartHome.zhongnan.util.Manager.NetManager;
import com.SmartHome.zhongnan.util.Tools;
import com.SmartHome.zhongnan.view.Activity.OpenDetailActivity;
import com.SmartHome.zhongnan.widget.MAlertDialog;
import com.SmartHome.zhongnan.widget.PullToRefreshLayout;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DoorPresenter extends BasePresenter implements DoorContract.Presenter {
    /**
     * Number of records requested per page.
     */
    private final int COUNT = 10;
    /**
     * The one category holding the loaded records; lists holds it for the adapter.
     */
    private Category<DoorModel> familyDoorModel;
    private ListAdapter doorAdapter;
    /**
     * Offset of the next page, advanced by the number of records the server returns rather than by
     * how many are displayed.
     */
    private int currentIndex = 0;
    private List<Category> lists = new ArrayList<>();

    @Override
    public OpenDetailActivity getView() {
        return (OpenDetailActivity) super.getView();
    }




    /**
     * Starts a fetch for the current family, or shows the empty view when there is none. The
     * category and adapter are created only on the first call, so later calls just fetch again.
     * isRefresh true reloads from the start; false loads the next page.
     */
    @Override
    public void initData(boolean isRefresh) {
        FamilyModel family = FamilyManager.getFamilyManager().getCurrentFamily();
        if (family != null) {
            if (familyDoorModel == null) {
                familyDoorModel = new Category<>(getView().getString(R.string.open_detial));
                lists.add(familyDoorModel);
            }

            if (doorAdapter == null) {
                doorAdapter = new ListAdapter(getView(), lists, R.layout.door_detail_item) {

                    @Override
                    public void convert(ViewHolder holder, Object item) {
                        TextView record = (TextView) holder.getView(R.id.record);
                        TextView doorTextV=(TextView) holder.getView(R.id.doorInfoTime);
                        DoorModel doorInfo = (DoorModel) item;
                        doorTextV.setText(doorInfo.getTime());
                        if( doorInfo.getName()!=null&& doorInfo.getMode()!=null) {
                            if (doorInfo.getName().contains("Network")){
                                record.setText("远程开锁"  + doorInfo.getLockName());
                            }else {
                                record.setText(doorInfo.getName() + doorInfo.getMode() + doorInfo.getLockName());
                            }
                        }else {
                            record.setText("未知数据");
                        }


                    }

                };
                getView().setListAdapter(doorAdapter);
                getView().setOnItemClickListener(mOnItemClick);
            }

            String gateUid=null;
            String gateway_list=null;
            for (GatewayModel gateway:family.gateways){
                    gateway_list=gateway_list+gateway.uuid+",";
            }
            // Stays null when the family has no gateways, and then no request is sent. With
            // gateways a and b the string is "nulla,b," and the substring gives "a,b".
            if (gateway_list!=null){
                // strip the leading "null" and the trailing comma
                gateUid  =gateway_list.substring(4,gateway_list.length()-1);
                new getDoorTask(gateUid,isRefresh).execute();
            }
        } else {
            getView().showEmpty();
        }
        // Runs before the fetch returns, so it reflects the records already held; onPostExecute
        // calls it again.
        notifyEmpty();
    }

    /**
     * Hides the empty view only when a family is selected and the category reports a count above
     * 1, and shows it otherwise. Expects initData to have created familyDoorModel.
     */
    public void notifyEmpty() {
        FamilyModel family = FamilyManager.getFamilyManager().getCurrentFamily();
        if (family != null) {
            if (familyDoorModel.getCount() > 1) {
                getView().hideEmpty();
            } else {
                getView().showEmpty();
            }
        } else {
            getView().showEmpty();
        }
    }

    /**
     * Fetches one page of records for a comma-separated gateway id string. The constructor resets
     * currentIndex on refresh, before doInBackground reads it.
     */
    private class getDoorTask extends AsyncTask{
        String gateUid;
        boolean isRefresh;
        public getDoorTask(String gateUid,boolean isRefresh){
            this.gateUid=gateUid;
            this.isRefresh=isRefresh;
            if(isRefresh){
                currentIndex=0;
            }
        }
        @Override
        protected Object doInBackground(Object[] params) {
            return NetManager.getNetManager().getDoor(gateUid,currentIndex,COUNT);
        }

        @Override
        protected void onPostExecute(Object o) {
            // Ignores the reply once the view is gone.
            if (getView() != null) {
                // A parse failure is logged here. The "SERVER_EXCEPTION" reply is then handled by
                // the check below, and any other unreadable reply by the catch further down.
                String json = o.toString();

                JSONObject jsonObject = null;
                try {
                    jsonObject = new JSONObject(json);


                } catch (JSONException e) {
                    e.printStackTrace();
                }
                if (json.equals("SERVER_EXCEPTION")) {
                    getView().showToast(getView().getString(R.string.internet_exception));
                } else {
                    try {
                        if (isRefresh) {
                            // A refresh drops the old records here, before the new array is read.
                            familyDoorModel.clearItem();
                        }
                        getView().hideEmpty();
                        JSONArray listArray = jsonObject.getJSONArray("door_info");
                        Tools tools = new Tools();

                        for (int i = 0; i < listArray.length(); i++) {
                            JSONObject obj = listArray.getJSONObject(i);
                            // A record without a "record" field throws here, so the rest of the
                            // page is skipped and the catch below reports a network error; records
                            // added before it stay.
                            obj.getString("record");
                            // Records that getDoorByRecord cannot turn into a model are left out
                            // but still count toward currentIndex.
                            DoorModel dm = tools.getDoorByRecord(obj, getView());
                            if (dm != null) {
                                familyDoorModel.addItem(dm);
                            }
                        }
                        // An empty page on load more means the end was reached. After two pages of
                        // 10, currentIndex is 20; a reply with 0 records shows the toast and
                        // leaves it at 20.
                        if (listArray.length() == 0 && !isRefresh) {
                            getView().showToast(R.string.no_more_content);
                        }
                        currentIndex += listArray.length();
                        notifyEmpty();
                        getView().refreshDone();
                        doorAdapter.notifyDataSetChanged();
                    } catch (Exception e) {
                        e.printStackTrace();
                        getView().refreshDone();
                        getView().showToast(getView().getString(R.string.internet_exception));
                    }
                }
            }
        }
    }

    /**
     * Pulling down reloads from offset 0; pulling up asks for the next page.
     */
    @Override
    public void initRefreshLayout() {
        PullToRefreshLayout.OnRefreshListener listener = new PullToRefreshLayout.OnRefreshListener() {

            @Override
            public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
                initData(true);
            }

            @Override
            public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
                initData(false);
            }
        };
        getView().setOnRefreshListener(listener);
    }



    /**
     * Opens a dialog that offers to delete the clicked record or all records, and each choice asks
     * for confirmation before its task starts.
     */
    private AdapterView.OnItemClickListener mOnItemClick = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(final AdapterView<?> parent, View view, final int position, long id) {
            final MAlertDialog.Builder builder = new MAlertDialog.Builder(getView());
            builder.setTitle(R.string.delete_message);
            View contentView = getView().getLayoutInflater().inflate(R.layout.layout_door_inifo_item, null);
            builder.setContentView(contentView);
            final Dialog dialog = builder.create();
            // position is passed on to deleteOpenInfo. After the server replies the record is
            // found again by its open id.
            final DoorModel doorModel = (DoorModel) doorAdapter.getItem(position);
            Button doorindex = (Button) contentView.findViewById(R.id.doorindex);
            Button doorall = (Button) contentView.findViewById(R.id.doorall);
            doorindex.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    new MAlertDialog.Builder(getView()).setTitle(R.string.delete_message)
                            .setMessage(R.string.delete_index)
                            .setPositiveButton(R.string.OK, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                     // The open id must be numeric text, since parseInt throws
                                     // otherwise.
                                     new deleteOpenInfo(Integer.parseInt(doorModel.getOpenId()), position).execute();
                                }
                            })
                            .setNegativeButton(R.string.btn_cancel, null)
                            .setCanceledOnTouchOutside(true)
                            .create().show();
                }
            });
            doorall.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    new MAlertDialog.Builder(getView()).setTitle(R.string.remove_all)
                            .setMessage(R.string.deletealldoorinfo)
                            .setPositiveButton(R.string.OK, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    FamilyModel family = FamilyManager.getFamilyManager().
                                            getCurrentFamily();
                                    // Deleting all sends the clicked record's open id with is_all
                                    // set and the current family's id.
                                    new deleteAllOpenInfo(Integer.parseInt(doorModel.getOpenId()), true,family.id).execute();
                                }
                            })
                            .setNegativeButton(R.string.btn_cancel, null)
                            .create().show();
                }
            });
            builder.setCanceledOnTouchOutside(true);

            dialog.show();
        }
    };





    /**
     * Deletes every open record for the family. On success it also empties lists and puts the
     * emptied category back.
     */
    private class deleteAllOpenInfo extends AsyncTask {

        /**
         * Request values passed unchanged to deleteAllOpeninfo.
         */
        private int id;
        private boolean is_all;
        private int famliy_id;

        public deleteAllOpenInfo(int id,boolean is_all,int famliy_id) {
            this.id = id;
            this.is_all = is_all;
            this.famliy_id = famliy_id;
        }


        /**
         * Shows the loading view; onPostExecute hides it unless the view is gone by then.
         */
        @Override
        protected void onPreExecute() {
            getView().showLoading();
        }

        @Override
        protected Object doInBackground(Object[] params) {
            return NetManager.getNetManager().deleteAllOpeninfo(id,is_all,famliy_id);
        }

        @Override
        protected void onPostExecute(Object s) {
            if (getView() == null) return;
            getView().hideLoading();
            String json = s.toString();
            if (json.equals("SERVER_EXCEPTION")) {
                getView().showToast(getView().getString(R.string.internet_exception));
            } else {
                try {
                    JSONObject jsonObject = new JSONObject(json);
                    // Only success equal to 1 changes the list, and in both cases the server's
                    // info text is shown. A reply that is not JSON or lacks these fields is only
                    // logged, with no toast.
                    if (jsonObject.getInt("success") == 1) {
                        getView().showToast(jsonObject.getString("info"));
                        if (familyDoorModel != null) {
                            familyDoorModel.clearItem();
                        }
                        // Clearing lists and adding familyDoorModel back leaves exactly one
                        // category, the emptied one, for the adapter.
                        if(lists!=null) {
                            lists.clear();
                            if (familyDoorModel != null) {
                                lists.add(familyDoorModel);
                            }
                        }
                        doorAdapter.notifyDataSetChanged();
                        notifyEmpty();
                    } else {
                        getView().showToast(jsonObject.getString("info"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }



    /**
     * Deletes one record by its open id. On success it removes the item with that open id
     * from the category.
     */
    private class deleteOpenInfo extends AsyncTask {
        /**
         * Open id being deleted; after the server replies it is compared as text with each item's
         * open id.
         */
        private int id;
        private int position;

        public deleteOpenInfo(int id, int position) {
            this.id = id;
            this.position = position;
        }

        @Override
        protected void onPreExecute() {
            getView().showLoading();
        }

        @Override

        protected Object doInBackground(Object[] params) {
            return NetManager.getNetManager().deleteOpeninfo(id);
        }

        @Override
        protected void onPostExecute(Object s) {
            if (getView() == null) return;
            getView().hideLoading();
            String json = s.toString();
            if (json.equals("SERVER_EXCEPTION")) {
                getView().showToast(getView().getString(R.string.internet_exception));
            } else {
                try {
                    JSONObject jsonObject = new JSONObject(json);
                    if (jsonObject.getInt("success") == 1) {
                        getView().showToast(jsonObject.getString("info"));
                        // Removes the first item whose open id equals the deleted id as text, so
                        // id 57 matches an open id of "57"; if no item matches, nothing is
                        // removed.
                        for (int i = 0; i < familyDoorModel.getCount(); i++) {
                            Object item = familyDoorModel.getItem(i);
                            if (item instanceof DoorModel && String.valueOf(id).equals(((DoorModel) item).getOpenId())) {
                                familyDoorModel.removeItem((DoorModel) item);
                                break;
                            }
                        }
                        doorAdapter.notifyDataSetChanged();
                        notifyEmpty();
                    } else {
                        getView().showToast(jsonObject.getString("info"));
                    }
                } catch (JSONException e) {
                    // Unreadable replies are only logged; the loading view is already hidden.
                    e.printStackTrace();
                }
            }
        }
    }
}
