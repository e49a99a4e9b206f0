/*
 * Drives the family details screen: it finds the family whose id came in the launching intent,
 * shows its owner and members, and sends rename, member-list, remove-member, leave, handover and
 * delete requests to the server. Each request runs in a private AsyncTask. The task shows loading,
 * calls NetManager off the main thread, then hides loading and handles the reply only while
 * getView() is still non-null. All of them read the shared familyModel, so getFamily must run
 * first, and initFamilyMember must run before getFamilyMember because GetMemberTask notifies
 * memberAdapter. Successful leave, handover and delete post REFRESH_FAMILY and close the screen,
 * while a rename posts GET_FAMILY_COMPLETE so the family list rebuilds.
 */
package com.SmartHome.zhongnan.presenter;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.view.View;
import android.widget.AdapterView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.SmartHome.zhongnan.BasePresenter;
import com.SmartHome.zhongnan.R;
import com.SmartHome.zhongnan.adapter.ListAdapter;
import com.SmartHome.zhongnan.adapter.ViewHolder;
import com.SmartHome.zhongnan.contract.FamilyInfoContract;
import com.SmartHome.zhongnan.model.FamilyModel;
import com.SmartHome.zhongnan.model.UserModel;
import com.SmartHome.zhongnan.model.manager.FamilyManager;
import com.SmartHome.zhongnan.model.manager.UserManager;
import com.SmartHome.zhongnan.util.Category;
import com.SmartHome.zhongnan.util.EventMessage;
import com.SmartHome.zhongnan.util.Manager.GlideImgManager;
import com.SmartHome.zhongnan.util.Manager.NetManager;
import com.SmartHome.zhongnan.view.Activity.FamilyInfoActivity;
import com.SmartHome.zhongnan.view.Activity.InviteActivity;
import com.SmartHome.zhongnan.widget.MAlertDialog;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONObject;

public class FamilyInfoPresenter extends BasePresenter implements FamilyInfoContract.Presenter {

    /**
     * Holds the very object found in FamilyManager's familyList, not a copy, so changes made here,
     * such as the new name set by EditNameTask, are seen by anything else reading that list.
     */
    private FamilyModel familyModel;
    private ListAdapter memberAdapter;
    /**
     * The only section handed to the adapter; its mList is the same list object as
     * familyModel.childList, so clearing and refilling childList changes what the list view shows.
     */
    private Category<UserModel> member;

    @Override
    public FamilyInfoActivity getView() {
        return (FamilyInfoActivity) super.getView();
    }

    /**
     * Returns the same activity as getView(); convert in initFamilyMember uses this name to reach
     * the activity from inside the anonymous adapter.
     */
    public FamilyInfoActivity getView2() {
        return (FamilyInfoActivity) super.getView();
    }

    @Override
    public void getFamily() {
        // Falls back to -1 when the extra is missing. The loop never breaks, so if two families
        // share an id the later one in familyList is kept.
        int familyId = getView().getIntent().getIntExtra("familyId", -1);
        for (FamilyModel family : FamilyManager.getFamilyManager().familyList) {
            if (familyId == family.id) {
                familyModel = family;
            }
        }
        // The header describes the family's owner (its parent): real name, username and head
        // image.
        getView().setFamilyName(familyModel.name);
        getView().setName(familyModel.parent.name);
        getView().setUsername(familyModel.parent.username);
        getView().setHeadUrl(familyModel.parent.head);
        getView().setIsMyFamily(familyModel.isMyFamily);
    }

    @Override
    public void initFamilyMember() {
        member = new Category<>(getView().getString(R.string.tv_family_member));
        member.mList = familyModel.childList;
        // Raw list with exactly one Category, so the adapter renders a single member section.
        final List list = new ArrayList<>();
        list.add(member);

        memberAdapter = new ListAdapter(getView(), list, R.layout.item_lv_member) {
            @Override
            public void convert(ViewHolder holder, Object object) {
                final UserModel model = (UserModel) object;
                //子成员头像
                final CircleImageView ivHead = (CircleImageView) holder.getView(R.id.ivHead);
                GlideImgManager.loadImage(getView2(), model.head, ivHead);
                //子成员名称
                TextView tvUsername = (TextView) holder.getView(R.id.tvUsername);
                tvUsername.setText(model.username);
                //子成员姓名
                TextView tvName = (TextView) holder.getView(R.id.tvName);
                tvName.setText(model.name);
                // layoutMe marks the row that belongs to the signed-in user.
                RelativeLayout layoutMe = (RelativeLayout) holder.getView(R.id.layoutMe);

                // Rows are matched to the current user by uid. Both branches set the visibility
                // because a recycled row view would otherwise keep the marker from the user it
                // showed before.
                if (model.uid == UserManager.getUserManager().getCurrentUser(mGetView()).uid) {
                    layoutMe.setVisibility(View.VISIBLE);
                } else {
                    layoutMe.setVisibility(View.GONE);
                }

            }
        };
        getView().lvChild.setAdapter(memberAdapter);
    }

    /**
     * Another alias of getView(), used by convert to pass the activity when looking up the current
     * user.
     */
    public FamilyInfoActivity mGetView() {
        return getView();
    }

    @Override
    public void getFamilyMember() {
        // Reloads members by family id; the reply replaces childList and refreshes memberAdapter,
        // so initFamilyMember must have run.
        new GetMemberTask(familyModel.id).execute();
    }

    @Override
    public void editFamilyName(String familyName) {
        new EditNameTask(familyName).execute();
    }

    @Override
    public void notifyEmpty() {
        // For example, two children give size 2 and the empty page is hidden; after the last child
        // is removed and reloaded, size 0 shows it.
        if (familyModel.childList.size() > 0) {
            getView().hideEmpty();
        } else {
            getView().showEmpty();
        }
    }

    @Override
    public String getFamilyName() {
        return familyModel.name;
    }

    @Override
    public void invite() {
        // InviteActivity receives the family id under the same "familyId" key that getFamily reads
        // here.
        Intent intent = new Intent(getView(), InviteActivity.class);
        intent.putExtra("familyId", familyModel.id);
        getView().startActivity(intent);
    }

    @Override
    public void exit() {
        new ExitTask().execute();
    }

    @Override
    public void initOnItemClickListener() {
        AdapterView.OnItemClickListener listener = new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Only the owner can remove members; for other users a tap on a row does nothing.
                if (familyModel.isMyFamily) {
                    final UserModel userModel = (UserModel) memberAdapter.getItem(position);
                    new MAlertDialog.Builder(getView())
                            .setTitle(R.string.remove_children)
                            .setMessage("确定移除成员" + userModel.name + "(" + userModel.username + ")" + "吗？")
                            .setPositiveButton(R.string.btn_ok, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    // Without a network the dialog just closes and no request or
                                    // message is made.
                                    if (NetManager.getNetManager().isNetworkAvailable(getView()))
                                        new RemoveChildrenTask(userModel.uid).execute();
                                }
                            }).setNegativeButton(R.string.btn_cancel, null).create().show();
                }
            }
        };
        getView().lvChild.setOnItemClickListener(listener);
    }

    @Override
    public void transferFamily(String phone) {
        // The current user's username is sent as the old phone and the argument as the new one;
        // with no network the call silently does nothing.
        if (NetManager.getNetManager().isNetworkAvailable(getView()))
            new TransferTask(familyModel.id, UserManager.getUserManager().getCurrentUser(getView()).username, phone).execute();
    }

    @Override
    public void deleteFamily() {
        // Unlike removal and handover, this starts the request without checking the network first.
        new DeleteTask(familyModel.id).execute();
    }

    //删除Family
    private class DeleteTask extends AsyncTask {
        private int familyId;

        public DeleteTask(int familyId) {
            this.familyId = familyId;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            getView().showLoading();
        }

        @Override
        protected Object doInBackground(Object[] params) {

            return NetManager.getNetManager().deleteFamily(familyId);
        }

        /**
         * The reply must be JSON with "info" and "success". The info text is toasted whatever
         * success is. Bad JSON or a missing key lands in the catch and shows the generic exception
         * message. On success it posts REFRESH_FAMILY and finishes the screen.
         */
        @Override
        protected void onPostExecute(Object o) {
            super.onPostExecute(o);
            // The activity may be gone by the time the request returns; then the reply is dropped.
            if (getView() == null) return;
            getView().hideLoading();
            String res = o.toString();
            try {
                JSONObject jsonObject = new JSONObject(res);
                String info = jsonObject.getString("info");
                getView().showToast(info);
                boolean success = jsonObject.getBoolean("success");
                if (success) {
                    //刷新列表
                    EventBus.getDefault().post(new EventMessage("com.SmartHome.zhongnanREFRESH_FAMILY"));
                    //关闭该页面
                    getView().finish();
                }
            } catch (Exception e) {
                e.printStackTrace();
                getView().showToast(R.string.exception);
            }
        }
    }

    //移交Family
    private class TransferTask extends AsyncTask {
        private int familyId;
        private String phone;
        private String newPhone;

        public TransferTask(int familyId, String phone, String newPhone) {
            this.familyId = familyId;
            this.phone = phone;
            this.newPhone = newPhone;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            getView().showLoading();
        }

        @Override
        protected Object doInBackground(Object[] params) {

            return NetManager.getNetManager().transferFamily(familyId, phone, newPhone);
        }

        /**
         * Handles the reply exactly like DeleteTask: toast info, and on success post
         * REFRESH_FAMILY and close the page.
         */
        @Override
        protected void onPostExecute(Object o) {
            super.onPostExecute(o);
            if (getView() == null) return;
            getView().hideLoading();
            String res = o.toString();
            try {
                JSONObject jsonObject = new JSONObject(res);
                String info = jsonObject.getString("info");
                getView().showToast(info);
                boolean success = jsonObject.getBoolean("success");
                if (success) {
                    //刷新列表
                    EventBus.getDefault().post(new EventMessage("com.SmartHome.zhongnanREFRESH_FAMILY"));
                    //关闭该页面
                    getView().finish();
                }
            } catch (Exception e) {
                e.printStackTrace();
                getView().showToast(R.string.exception);
            }
        }
    }

    //将该成员移出家庭
    private class RemoveChildrenTask extends AsyncTask {
        private int childrenId;

        public RemoveChildrenTask(int childrenId) {
            this.childrenId = childrenId;
        }

        @Override
        protected void onPreExecute() {
            getView().showLoading();
        }

        @Override
        protected Object doInBackground(Object[] params) {
            // familyModel.id is read on the worker thread at run time rather than captured in the
            // constructor like childrenId.
            return NetManager.getNetManager().removeChildren(familyModel.id, childrenId);
        }

        /**
         * Only "SERVER_EXCEPTION" and "success" lead to a message; any other reply just hides
         * loading. On success the member list is fetched again rather than edited locally.
         */
        @Override
        protected void onPostExecute(Object o) {
            if (getView() != null) {
                getView().hideLoading();
                String res = o.toString();
                if (res.equals("SERVER_EXCEPTION")) {
                    getView().showToast(R.string.internet_exception);
                } else if (res.equals("success")) {
                    getView().showToast(R.string.edit_success);
                    //重新获取成员列表
                    getFamilyMember();
                }
            }
        }
    }

    //退出
    private class ExitTask extends AsyncTask {

        @Override
        protected void onPreExecute() {
            getView().showLoading();
        }

        @Override
        protected Object doInBackground(Object[] params) {
            // Leaves as the signed-in user, identified by uid, from the family on this screen.
            return NetManager.getNetManager().exit(UserManager.getUserManager().
                    getCurrentUser(getView()).uid, familyModel.id);
        }

        /**
         * Four outcomes: network error, "fail", "success" (refresh event, close the page, toast),
         * and anything else, which is shown to the user word for word.
         */
        @Override
        protected void onPostExecute(Object o) {
            if (getView() != null) {
                getView().hideLoading();
                String res = o.toString();
                if (res.equals("SERVER_EXCEPTION")) {
                    getView().showToast(R.string.internet_exception);
                } else if ("fail".equals(res)) {
                    getView().showToast(R.string.fail);
                } else if (res.equals("success")) {
                    //刷新家庭列表
                    EventBus.getDefault().post(new EventMessage("com.SmartHome.zhongnanREFRESH_FAMILY"));
                    //退出页面
                    getView().finish();
                    getView().showToast(R.string.edit_success);
                } else {
                    getView().showToast(res);
                }
            }
        }
    }

    //编辑家庭名称
    private class EditNameTask extends AsyncTask {
        private String name;

        public EditNameTask(String name) {
            this.name = name;
        }

        @Override
        protected void onPreExecute() {
            getView().showLoading();
        }

        @Override
        protected Object doInBackground(Object[] params) {
            return NetManager.getNetManager().editFamilyName(familyModel.id, name);
        }

        @Override
        protected void onPostExecute(Object o) {
            if (getView() != null) {
                getView().hideLoading();
                String res = o.toString();
                if (res.equals("SERVER_EXCEPTION")) {
                    getView().showToast(R.string.internet_exception);
                } else if (res.equals("success")) {
                    getView().showToast(R.string.edit_success);
                    // The name is changed locally only after the server confirms it. Because
                    // familyModel is the shared entry in familyList, the posted
                    // GET_FAMILY_COMPLETE lets FamilyPresenter rebuild its sections with the new
                    // name.
                    familyModel.name = name;
                    getView().setFamilyName(familyModel.name);
                    //刷新总家庭列表
                    EventBus.getDefault().post(new EventMessage("com.SmartHome.zhongnanGET_FAMILY_COMPLETE"));
                }
            }
        }
    }

    //获取家庭成员
    private class GetMemberTask extends AsyncTask {
        private int familyId;

        public GetMemberTask(int familyId) {
            this.familyId = familyId;
        }

        @Override
        protected void onPreExecute() {
            getView().showLoading();
        }

        @Override
        protected Object doInBackground(Object[] params) {
            return NetManager.getNetManager().getFamilyMember(familyId);
        }

        @Override
        protected void onPostExecute(Object o) {
            if (getView() != null) {
                getView().hideLoading();
                String res = o.toString();
                if (res.equals("SERVER_EXCEPTION")) {
                    getView().showToast(R.string.internet_exception);
                } else {
                    // The list is emptied before parsing, so if parsing fails part way, the
                    // members parsed so far stay. That is why the catch still notifies the adapter
                    // and updates the empty page.
                    familyModel.childList.clear();
                    try {
                        JSONObject jsonObject = new JSONObject(res);
                        // Each element of "children_list" becomes one UserModel; for example, an
                        // array of three objects yields three rows.
                        JSONArray childrenArray = jsonObject.getJSONArray("children_list");
                        for (int i = 0; i < childrenArray.length(); i++) {
                            JSONObject obj = childrenArray.getJSONObject(i);
                            UserModel model = new UserModel();
                            model.uid = obj.getInt("id");
                            // The member's phone number is stored in the username field, which the
                            // row displays as tvUsername.
                            model.username = obj.getString("phone");
                            // The head image URL is built by appending head_id to a fixed server
                            // path.
                            model.head = "http://203.0.113.10/Public/img/header/" + obj.getString("head_id");
                            model.name = obj.getString("name");
                            model.sex = obj.getString("sex");
                            familyModel.childList.add(model);
                        }
                        // The list was changed in place, so the adapter has to be told before the
                        // rows redraw.
                        memberAdapter.notifyDataSetChanged();
                        //根据列表是否为空显示/隐藏页面
                        notifyEmpty();
                    } catch (Exception e) {
                        e.printStackTrace();
                        memberAdapter.notifyDataSetChanged();
                        notifyEmpty();
                        getView().showToast(R.string.exception);
                    }
                }
            }
        }
    }
}
