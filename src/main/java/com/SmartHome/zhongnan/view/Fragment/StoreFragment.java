/*
 * Builds the profile tab. Every clickable item uses MainActivity as its listener, and the name and
 * avatar come from the current user. Two badge counts are computed here and handed to
 * MainActivity. The alert count is computed synchronously from the current family's sensors, and
 * the message count comes from a background fetch of invites. loadTimes counts fetches in flight:
 * the task increments it before the request and decrements it when the result arrives, and
 * getLoadTimes exposes the current value.
 */
package com.SmartHome.zhongnan.view.Fragment;

import android.app.Fragment;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.SmartHome.zhongnan.R;
import com.SmartHome.zhongnan.model.DeviceModel;
import com.SmartHome.zhongnan.model.FamilyModel;
import com.SmartHome.zhongnan.model.GatewayModel;
import com.SmartHome.zhongnan.model.SensorDM;
import com.SmartHome.zhongnan.model.UserModel;
import com.SmartHome.zhongnan.model.manager.FamilyManager;
import com.SmartHome.zhongnan.model.manager.UserManager;
import com.SmartHome.zhongnan.util.Manager.GlideImgManager;
import com.SmartHome.zhongnan.util.Manager.NetManager;
import com.SmartHome.zhongnan.view.MainActivity;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * “我的”页面：个人信息、管理、消息、安防、设置、报警记录、帮助和版本更新
 * 按钮的点击由MainActivity.onClick处理
 */
public class StoreFragment extends Fragment {
    public TextView tvName;
    public ImageView ivHead;
    public Button btnUpdate;
    public TextView tvDown;
    public ProgressBar pbDown;
    public TextView tvAlertCount;
    public TextView tvMessageCount;
    // 正在进行的加载个数，退出登录前要等它为0
    private int loadTimes = 0;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_store, container, false);
        MainActivity mainActivity = (MainActivity) getActivity();
        // The host must be a MainActivity, because it is cast directly and used as the click
        // listener for each of these ids.
        int[] buttons = {R.id.btnManage, R.id.btnMessage, R.id.btnSecurity, R.id.btnSettings,
                R.id.btnUpdate, R.id.btnAlertInfo, R.id.btnDesc, R.id.ivHead};
        for (int id : buttons) {
            view.findViewById(id).setOnClickListener(mainActivity);
        }
        tvName = view.findViewById(R.id.tvName);
        ivHead = view.findViewById(R.id.ivHead);
        btnUpdate = view.findViewById(R.id.btnUpdate);
        tvDown = view.findViewById(R.id.tvDown);
        pbDown = view.findViewById(R.id.pbDown);
        tvAlertCount = view.findViewById(R.id.tvAlertCount);
        tvMessageCount = view.findViewById(R.id.tvMessageCount);
        UserModel user = UserManager.getUserManager().getCurrentUser(mainActivity);
        if (user != null) {
            tvName.setText(user.name);
            GlideImgManager.loadImage(mainActivity, user.head, ivHead);
        }
        // Both count methods return early while their TextView is still null, so they only do work
        // once the fields above are set.
        getUnreadAlertCount();
        getUnreadMessageCount(false);
        return view;
    }

    public void setLoad(boolean load) {
        // Clamped at zero so an extra decrement can't leave a negative count.
        loadTimes += load ? 1 : -1;
        if (loadTimes < 0)
            loadTimes = 0;
    }

    public int getLoadTimes() {
        return loadTimes;
    }

    /**
     * 未读报警个数：当前家庭里正在报警的传感器
     */
    public void getUnreadAlertCount() {
        // Null until onCreateView has run, in which case nothing is counted.
        if (tvAlertCount == null)
            return;
        int count = 0;
        FamilyModel family = FamilyManager.getFamilyManager().getCurrentFamily();
        if (family != null) {
            for (GatewayModel gateway : family.gateways) {
                for (DeviceModel device : gateway.devices) {
                    // Only SensorDM devices with alert 1 are counted. Example: two gateways
                    // holding one and two alerting sensors give 3. With no current family the
                    // count stays 0 and is still reported.
                    if (device instanceof SensorDM && ((SensorDM) device).alert == 1)
                        count++;
                }
            }
        }
        ((MainActivity) getActivity()).setUnreadAlertCount(count);
    }

    /**
     * 未读消息个数：还没有处理的家庭邀请
     */
    public void getUnreadMessageCount(boolean refreshController) {
        if (tvMessageCount == null)
            return;
        // Each call starts a new task, so overlapping calls each raise loadTimes.
        new GetInviteCountTask().execute();
    }

    private class GetInviteCountTask extends AsyncTask<Object, Void, Object> {
        private int uid;

        @Override
        protected void onPreExecute() {
            // onPreExecute runs on the calling thread before the background work, so the counter
            // is raised before the request goes out.
            setLoad(true);
            UserModel user = UserManager.getUserManager().getCurrentUser(getActivity());
            // With no current user, uid 0 is sent.
            uid = user == null ? 0 : user.uid;
        }

        @Override
        protected Object doInBackground(Object[] params) {
            return NetManager.getNetManager().getInvite(uid);
        }

        @Override
        protected void onPostExecute(Object result) {
            // Decremented before the activity check, so the counter still drops when the fragment
            // has been detached.
            setLoad(false);
            if (getActivity() == null)
                return;
            int count = 0;
            try {
                // Expects a JSON object holding a receive_family array, where status "0" counts as
                // not yet handled. Any failure, including a null result, ends in the catch and
                // reports 0.
                JSONArray invites = new JSONObject(result.toString()).getJSONArray("receive_family");
                for (int i = 0; i < invites.length(); i++) {
                    if ("0".equals(invites.getJSONObject(i).getString("status")))
                        count++;
                }
            } catch (Exception e) {
                // 请求失败时不显示未读个数
            }
            ((MainActivity) getActivity()).setUnreadMessageCount(count);
        }
    }
}
