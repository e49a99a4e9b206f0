/*
 * Drives the message screen, which shows family invitations and family-removal notices fetched
 * from the server for the current user, with delete and reply actions on each row. initMessage
 * must run first: it builds the lists and the adapter that every other method and task uses. Two
 * background tasks fill the shared lists: GetInviteTask fills AlreadyMsgList with pending invites
 * first, and GetRemoveTask fills removeMsgList. Both hand the lists to the adapter and update the
 * empty view. Replying to or deleting an item runs a task that posts refresh events through
 * EventBus, and a reply also reloads the invites.
 */
package com.SmartHome.zhongnan.presenter;

import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import com.SmartHome.zhongnan.BasePresenter;
import com.SmartHome.zhongnan.R;
import com.SmartHome.zhongnan.adapter.MessageAdapter;
import com.SmartHome.zhongnan.contract.MessageContract;
import com.SmartHome.zhongnan.model.BaseMessageModel;
import com.SmartHome.zhongnan.model.InviteMessageModel;
import com.SmartHome.zhongnan.model.RemoveMessageModel;
import com.SmartHome.zhongnan.model.manager.UserManager;
import com.SmartHome.zhongnan.util.EventMessage;
import com.SmartHome.zhongnan.util.Manager.ActivityManager;
import com.SmartHome.zhongnan.util.Manager.NetManager;
import com.SmartHome.zhongnan.util.Tools;
import com.SmartHome.zhongnan.view.Activity.MessageActivity;
import com.SmartHome.zhongnan.widget.MAlertDialog;
import com.SmartHome.zhongnan.widget.PullToRefreshLayout;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MessagePresenter extends BasePresenter implements MessageContract.Presenter {


    /**
     * Holds the same AlreadyMsgList and removeMsgList objects that the tasks fill, so refilling
     * those lists and calling setList is how the rows change.
     */
    private MessageAdapter msgAdapter;
    /**
     * Holds every invite parsed from the last fetch in server order. The two lists below are split
     * from it.
     */
    private List<InviteMessageModel> msgList;
    /**
     * Holds invites whose status is "0" during the split in GetInviteTask. These are then copied
     * to the front of AlreadyMsgList.
     */
    private List<InviteMessageModel> UntreatedMsgList;
    /**
     * After a fetch this holds all invites, pending first, and it is the list the adapter and the
     * click handler index into.
     */
    private List<InviteMessageModel> AlreadyMsgList;
    private List<RemoveMessageModel> removeMsgList;
    private SimpleDateFormat Simpleformat;

    @Override
    public MessageActivity getView() {
        return (MessageActivity) super.getView();
    }

    @Override
    public void initMessage() {
        // Used by stampToDate, so that method only works after initMessage has run.
        Simpleformat = new SimpleDateFormat(
                "yyyy-MM-dd HH:mm");

        msgList = new ArrayList<>();
        UntreatedMsgList = new ArrayList<>();
        AlreadyMsgList = new ArrayList<>();
        removeMsgList = new ArrayList<>();

        // The adapter is created with the live lists, so it shows the current contents of these
        // lists and not copies.
        msgAdapter = new MessageAdapter(getView(), AlreadyMsgList, removeMsgList);
        getView().setAdapter(msgAdapter);

        // Both fetches start at the same time and each task replaces only its own list, so they
        // can finish in either order.
        new GetInviteTask(UserManager.getUserManager().getCurrentUser(getView()).uid).execute();
        new GetRemoveTask().execute();
    }

    @Override
    public void notifyEmpty() {
        // Both invites and removal notices are counted here. The empty state is shown only when
        // there are neither.
        if (AlreadyMsgList.size() > 0 || removeMsgList.size() > 0) {
            getView().hideEmpty();
        } else {
            getView().showEmpty();
        }
    }

    public String stampToDate(String s) {

        // Treats the input as whole seconds and multiplies by 1000 for Date's milliseconds. For
        // example "60" becomes 60000 ms, one minute after the epoch, formatted as yyyy-MM-dd HH:mm
        // in the device time zone. A non-numeric string throws NumberFormatException.
        long lt = new Long(s);
        Date date = new Date(lt * 1000);
        return Simpleformat.format(date);
    }

    /**
     * A Handler made with no Looper argument is bound to the thread that constructs this
     * presenter. A message with what == 0 redraws the list on that thread.
     */
    Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 0) {
                msgAdapter.notifyDataSetChanged();
            }

        }

    };

    @Override
    public void initOnRefreshListener() {
        PullToRefreshLayout.OnRefreshListener refreshListener = new PullToRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
                // Both lists are reloaded together so invites and removal notices stay in step
                // after a pull.
                if (NetManager.getNetManager().isNetworkAvailable(getView())) {
                    new GetInviteTask(UserManager.getUserManager().getCurrentUser(getView()).uid).execute();
                    new GetRemoveTask().execute();
                } else {
                    getView().showToast(getView().getString(R.string.no_internet));
                }
            }

            @Override
            public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {

            }
        };
        getView().setOnRefreshListener(refreshListener);
    }

    @Override
    public void initOnItemClickListener() {
        AdapterView.OnItemClickListener clickListener = new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
                // View type 0 is an invite row and type 1 is a removal notice. For an invite row,
                // the position is used directly as an index into AlreadyMsgList, so invite rows
                // must come first in the adapter and in the same order as that list.
                if (msgAdapter.getItemViewType(position) == 0) {
                    // Status "0" marks an unanswered invite, which opens an accept/deny dialog.
                    // Any other status means the invite has already been answered, so only
                    // deletion is offered.
                    if ("0".equals(AlreadyMsgList.get(position).getStatus())) {
                        MAlertDialog.Builder builder = new MAlertDialog.
                                Builder(getView()).setTitle("收到一份邀请")
                                .setMessage(AlreadyMsgList.get(position).getParent_name() + "邀请您加入家庭(" + AlreadyMsgList.get(position).getFamily_name() + ")")
                                .setPositiveButton(R.string.btn_apply, new DialogInterface.
                                        OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                        // 1 is sent for accept and -1 for deny. The row id comes
                                        // from the adapter item at the clicked position.
                                        new SetInviteTask(msgAdapter.getItem(position).id, 1).execute();
                                    }
                                }).setNegativeButton(R.string.btn_deny, new DialogInterface.
                                        OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                        new SetInviteTask(msgAdapter.getItem(position).id, -1).execute();
                                    }
                                });
                        builder.setCanceledOnTouchOutside(true);
                        builder.create().show();
                    } else {
                        new MAlertDialog.Builder(getView())
                                .setTitle(R.string.delete_message)
                                .setMessage(R.string.ensure_delete_message)
                                .setPositiveButton(R.string.btn_ok, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                        BaseMessageModel inviteMessageModel = msgAdapter.getItem(position);
                                        new DeleteInviteTask(inviteMessageModel.id).execute();
                                    }
                                })
                                .setNegativeButton(R.string.btn_cancel, null)
                                .create()
                                .show();
                    }
                } else if (msgAdapter.getItemViewType(position) == 1) {
                    new MAlertDialog.Builder(getView())
                            .setTitle(R.string.delete_message)
                            .setMessage(R.string.ensure_delete_message)
                            .setPositiveButton(R.string.btn_ok, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    BaseMessageModel removeMessageModel = msgAdapter.getItem(position);
                                    new DeleteRemoveTask(removeMessageModel.id).execute();
                                }
                            })
                            .setNegativeButton(R.string.btn_cancel, null)
                            .create()
                            .show();
                }
            }
        };
        getView().setOnItemClickListener(clickListener);
    }

    @Override
    public void refreshMain() {
        // The action string is the contract with subscribers. Any receiver must match it exactly,
        // so changing it breaks those listeners.
        EventMessage message = new EventMessage("com.SmartHome.zhongnanREFRESH_MESSAGE");
        EventBus.getDefault().post(message);
    }

    @Override
    public void refreshFamily() {
        EventMessage message = new EventMessage("com.SmartHome.zhongnanREFRESH_FAMILY");
        EventBus.getDefault().post(message);
    }


    /**
     * Deletes one removal notice on the server by id. On success it drops the row locally and
     * tells other screens to refresh, so the list is not reloaded.
     */
    private class DeleteRemoveTask extends AsyncTask {

        private int id;

        public DeleteRemoveTask(int id) {
            this.id = id;
        }

        @Override
        protected void onPreExecute() {
            getView().showLoading();
        }

        @Override
        protected Object doInBackground(Object[] params) {
            return NetManager.getNetManager().deleteRemoveMessage(id);
        }

        @Override
        protected void onPostExecute(Object o) {
            // The task can finish after the activity is gone. In that case the result is dropped
            // and no view calls are made.
            if (getView() != null) {
                getView().hideLoading();
                String result = o.toString();
                // The network layer returns the text "SERVER_EXCEPTION" for a failed request and
                // "success" for a done one. Any other reply counts as a failure.
                if (result.equals("SERVER_EXCEPTION")) {
                    getView().showToast(R.string.internet_exception);
                } else if (result.equals("success")) {
                    msgAdapter.removeRemove(id);
                    getView().showToast(R.string.operate_success);
                    refreshMain();
                    refreshFamily();
                } else {
                    getView().showToast(R.string.fail);
                }
            }
        }
    }

    /**
     * Same flow as DeleteRemoveTask, but for an invite. It removes the row through the adapter by
     * id.
     */
    private class DeleteInviteTask extends AsyncTask {
        private int id;

        public DeleteInviteTask(int id) {
            this.id = id;
        }

        @Override
        protected void onPreExecute() {
            getView().showLoading();
        }

        @Override
        protected Object doInBackground(Object[] params) {
            return NetManager.getNetManager().deleteInvite(id);
        }

        @Override
        protected void onPostExecute(Object o) {
            if (getView() != null) {
                getView().hideLoading();
                String result = o.toString();
                if (result.equals("SERVER_EXCEPTION")) {
                    getView().showToast(R.string.internet_exception);
                } else if (result.equals("success")) {
                    msgAdapter.removeInvite(id);
                    getView().showToast(R.string.operate_success);
                    refreshMain();
                    refreshFamily();
                } else {
                    getView().showToast(R.string.fail);
                }
            }
        }
    }

    /**
     * Sends a reply to an invite. Status 1 means accept and -1 means deny, as chosen in the
     * dialog.
     */
    private class SetInviteTask extends AsyncTask {
        private int id;
        private int status;

        public SetInviteTask(int id, int status) {
            this.id = id;
            this.status = status;
        }

        @Override
        protected void onPreExecute() {
            getView().showLoading();
        }

        @Override
        protected Object doInBackground(Object[] params) {
            return NetManager.getNetManager().setInviteStatus(id, status);
        }

        @Override
        protected void onPostExecute(Object o) {
            if (getView() != null) {
                getView().hideLoading();
                String result = o.toString();
                if (result.equals("SERVER_EXCEPTION")) {
                    getView().showToast(R.string.internet_exception);
                } else if (result.equals("success")) {
                    // Only an accept changes which families the user belongs to, so only then is
                    // the family screen told to refresh.
                    if (status == 1) {
                        refreshFamily();
                    }
                    // The invites are reloaded instead of patched in place, so the answered invite
                    // moves from the pending block to the answered block.
                    new GetInviteTask(UserManager.getUserManager().getCurrentUser(getView()).uid).execute();
                } else if ("fail".equals(result)) {
                    Toast.makeText(ActivityManager.getActivityManager().getCurrentActivity(), R.string.fail, Toast.LENGTH_SHORT).show();
                } else {
                    // Any reply other than the known strings is shown to the user as it was
                    // received.
                    Toast.makeText(ActivityManager.getActivityManager().getCurrentActivity(), result, Toast.LENGTH_SHORT).show();
                }
            }
        }

    }

    private class GetRemoveTask extends AsyncTask {
        @Override
        protected void onPreExecute() {
            getView().showLoading();
        }

        @Override
        protected Object doInBackground(Object[] params) {
            // The uid is read on the background thread through getView(), so it needs the activity
            // still attached when the task runs.
            return NetManager.getNetManager().getRemoveMessage(UserManager.getUserManager().getCurrentUser(getView()).uid);
        }

        @Override
        protected void onPostExecute(Object o) {
            if (getView() != null) {
                getView().hideLoading();
                String result = o.toString();
                // The list is cleared before parsing so a refresh replaces the notices instead of
                // adding to them.
                removeMsgList.clear();
                if (result.equals("SERVER_EXCEPTION")) {
                    getView().showToast(R.string.internet_exception);
                } else {
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        // Expects {"remove_family":[{"id":int,"family_name":string},...]}. A
                        // missing key or field throws and falls to the catch below.
                        JSONArray jsonArray = jsonObject.getJSONArray("remove_family");
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject object = jsonArray.getJSONObject(i);
                            RemoveMessageModel model = new RemoveMessageModel(
                                    object.getInt("id"),
                                    object.getString("family_name")
                            );
                            removeMsgList.add(model);
                        }
                        msgAdapter.setList(AlreadyMsgList, removeMsgList);
                        notifyEmpty();
                    } catch (Exception e) {
                        e.printStackTrace();
                        // On a parse error, whatever notices were added before the failing entry
                        // are still shown, and the empty view is updated to match.
                        msgAdapter.setList(AlreadyMsgList, removeMsgList);
                        notifyEmpty();
                        getView().showToast(R.string.fail);
                    }
                }
            }
        }
    }

    /**
     * Loads the invites for one user and rebuilds the three invite lists from the reply.
     */
    private class GetInviteTask extends AsyncTask {
        private int uid;

        public GetInviteTask(int uid) {
            // Loading is shown in the constructor, on the thread that creates the task, rather
            // than in onPreExecute.
            getView().showLoading();
            this.uid = uid;
        }

        @Override
        protected Object doInBackground(Object[] params) {
            return NetManager.getNetManager().getInvite(uid);
        }

        @Override
        protected void onPostExecute(Object result) {
            if (getView() != null) {
                getView().hideLoading();
                // All three lists are cleared first. On a server error or a "fail" reply they stay
                // empty.
                UntreatedMsgList.clear();
                AlreadyMsgList.clear();
                msgList.clear();
                // refreshMain and refreshDone run on every result, so the pull-to-refresh spinner
                // stops even when the fetch fails.
                refreshMain();
                getView().refreshDone();
                if (result.toString().equals("SERVER_EXCEPTION")) {
                    getView().showToast(getView().getString(R.string.internet_exception));
                } else if ("fail".equals(result.toString())) {
                    getView().showToast(getView().getString(R.string.fail));
                } else {
                    try {
                        JSONObject jsonObject = new JSONObject(result.toString());
                        JSONArray jsonArray = jsonObject
                                .getJSONArray("receive_family");
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject task1 = jsonArray.getJSONObject(i);
                            InviteMessageModel itemTask = new InviteMessageModel();
                            itemTask.id = task1.getInt("id");
                            itemTask.setFamily_id(task1
                                    .getString("family_id"));
                            itemTask.setParent_head(task1
                                    .getString("parent_head"));
                            itemTask.setParent_name(task1
                                    .getString("parent_name"));
                            itemTask.setParent_number(task1
                                    .getString("parent_number"));
                            itemTask.setStatus(task1
                                    .getString("status"));
                            // "time" is read as a long and turned into display text by
                            // Tools.getProbableTime, not by stampToDate.
                            itemTask.setTime(new Tools().getProbableTime(task1
                                    .getLong("time")));
                            itemTask.setFamily_name(task1.getString("family_name"));
                            msgList.add(itemTask);
                        }
                        // Pending invites go to the front of the list
                        for (InviteMessageModel model : msgList) {
                            if ("0".equals(model.getStatus())) {
                                UntreatedMsgList.add(model);
                            } else {
                                AlreadyMsgList.add(model);
                            }
                        }
                        // Example: statuses [1, 0, -1, 0] for invites a, b, c and d. The pending
                        // list becomes [b, d], the answered list becomes [a, c], and after this
                        // line AlreadyMsgList is [b, d, a, c].
                        AlreadyMsgList.addAll(0, UntreatedMsgList);
                        msgAdapter.setList(AlreadyMsgList, removeMsgList);
                        notifyEmpty();
                    } catch (JSONException e) {
                        e.printStackTrace();
                        // If parsing fails inside the loop, the split never runs, so
                        // AlreadyMsgList is still empty and no invites are shown.
                        msgAdapter.setList(AlreadyMsgList, removeMsgList);
                        notifyEmpty();
                        getView().showToast(getView().getString(R.string.fail));
                    }
                }
            }
        }
    }
}
