/*
 * Shows a camera's network type and the Wi-Fi list it reports, and lets the user move the camera
 * to a chosen network. Requests go out through the P2PHandler singleton, using the camera id and
 * password from the fragment arguments. Replies come back as broadcasts handled by a receiver
 * registered in onCreateView and unregistered in onDestroyView. names backs the list adapter, and
 * types holds each network's encryption type at the same index; both are replaced on every
 * RET_GET_WIFI. A successful RET_SET_WIFI requests the list again.
 */
package com.SmartHome.zhongnan.view.Fragment;

import android.app.Fragment;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.SmartHome.zhongnan.R;
import com.SmartHome.zhongnan.widget.MAlertDialog;
import com.p2p.core.P2PHandler;

import java.util.ArrayList;
import java.util.List;

/**
 * 摄像头网络设置：显示网络类型和摄像头能搜到的WiFi，选择一个WiFi输入密码后切换网络
 */
public class NetControlFrag extends Fragment {
    private TextView tvNetType;
    private ListView lvWifi;
    /**
     * Camera_id arrives as an int argument and is turned into the string form that P2PHandler
     * calls take.
     */
    private String cameraId;
    private String cameraPass;
    private List<String> names = new ArrayList<>();
    /**
     * Starts empty and only gets entries from RET_GET_WIFI, the same broadcast that fills names,
     * so the indexes of the two match.
     */
    private int[] types = new int[0];
    private ArrayAdapter<String> adapter;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_net_control, container, false);
        cameraId = String.valueOf(getArguments().getInt("Camera_id"));
        cameraPass = getArguments().getString("Camera_pass");
        tvNetType = (TextView) view.findViewById(R.id.tvNetType);
        lvWifi = (ListView) view.findViewById(R.id.lvWifi);
        lvWifi.setEmptyView(view.findViewById(R.id.tvWifiEmpty));
        // The adapter wraps this same names list object. Clearing and refilling names followed by
        // notifyDataSetChanged is enough to redraw the list.
        adapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_single_choice, names);
        lvWifi.setAdapter(adapter);
        lvWifi.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        lvWifi.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                showPasswordDialog(position);
            }
        });
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.SmartHome.zhongnan.RET_GET_NET_TYPE");
        filter.addAction("com.SmartHome.zhongnan.RET_GET_WIFI");
        filter.addAction("com.SmartHome.zhongnan.RET_SET_WIFI");
        filter.addAction("com.SmartHome.zhongnan.ACK_GET_SET_WIFI");
        filter.addAction("com.SmartHome.zhongnan.ACK_RET_SET_WIFI");
        // Registered before the two requests are sent, so their replies have a receiver.
        getActivity().registerReceiver(receiver, filter);
        P2PHandler.getInstance().getNpcSettings(cameraId, cameraPass);
        P2PHandler.getInstance().getWifiList(cameraId, cameraPass);
        return view;
    }

    @Override
    public void onDestroyView() {
        // Pairs with registerReceiver in onCreateView. Without it the activity would keep a
        // receiver that points at a dead view.
        getActivity().unregisterReceiver(receiver);
        super.onDestroyView();
    }

    private void showPasswordDialog(final int position) {
        final EditText etPassword = new EditText(getActivity());
        etPassword.setHint(R.string.wifi_pass_null);
        new MAlertDialog.Builder(getActivity())
                .setTitle(names.get(position))
                .setContentView(etPassword)
                .setPositiveButton(R.string.btn_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String password = etPassword.getText().toString();
                        // 不加密的WiFi(类型0)不需要密码
                        if ("".equals(password) && types[position] != 0) {
                            // The error is shown on the field and nothing is sent.
                            etPassword.setError(getString(R.string.wifi_pass_null));
                            return;
                        }
                        dialog.dismiss();
                        P2PHandler.getInstance().setWifi(cameraId, cameraPass, types[position], names.get(position), password);
                    }
                })
                .setNegativeButton(R.string.btn_cancel, null)
                .create().show();
    }

    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.SmartHome.zhongnan.RET_GET_NET_TYPE".equals(action)) {
                // A type of 0 means a wired network. Any other value, including -1 for a missing
                // extra, is shown as Wi-Fi.
                tvNetType.setText(intent.getIntExtra("type", -1) == 0 ? "有线网络" : "WiFi网络");
            } else if ("com.SmartHome.zhongnan.RET_GET_WIFI".equals(action)) {
                String[] list = intent.getStringArrayExtra("names");
                types = intent.getIntArrayExtra("iType");
                names.clear();
                // Copies only the first iCount names. A count of 0 or a missing count leaves the
                // list empty, so the empty view appears.
                for (int i = 0; i < intent.getIntExtra("iCount", 0); i++)
                    names.add(list[i]);
                adapter.notifyDataSetChanged();
                // iCurrentId is the index of the network the camera is on. A missing or
                // out-of-range value leaves nothing checked.
                int current = intent.getIntExtra("iCurrentId", -1);
                if (current >= 0 && current < names.size())
                    lvWifi.setItemChecked(current, true);
            } else if ("com.SmartHome.zhongnan.RET_SET_WIFI".equals(action)) {
                // A result of 0 is success.
                boolean ok = intent.getIntExtra("result", -1) == 0;
                Toast.makeText(context, ok ? "网络设置成功" : "网络设置失败", Toast.LENGTH_SHORT).show();
                if (ok)
                    P2PHandler.getInstance().getWifiList(cameraId, cameraPass);
            } else if (intent.getIntExtra("result", -1) == 9999) {
                Toast.makeText(context, "设备密码错误", Toast.LENGTH_SHORT).show();
            } else if (intent.getIntExtra("result", -1) == 9998) {
                Toast.makeText(context, R.string.internet_exception, Toast.LENGTH_SHORT).show();
            }
        }
    };
}
