/*
 * Runs a camera network setup: it reads the target Wi-Fi and device credentials from the intent
 * and can open the system Wi-Fi picker. When the presenter's isCameraWifi check passes, it sends
 * the packed credentials over UDP and waits for the device's reply in myhandler. A Timer posts an
 * EventBus event every 2 s, which advances connectProgress one step and finishes the activity as
 * failed at 100 unless device_connect is set. The presenter supplies deviceId, the Wi-Fi list,
 * addCamera and connectWifi. Camera connect events arrive through EventBus. onDestroy stops UDP,
 * the timer, the bus registration and pending handler work.
 */
package com.SmartHome.zhongnan.view.Activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.SmartHome.zhongnan.BaseActivity;
import com.SmartHome.zhongnan.MyApp;
import com.SmartHome.zhongnan.R;
import com.SmartHome.zhongnan.contract.ByApHotContract;
import com.SmartHome.zhongnan.presenter.ByApHotPresenter;
import com.SmartHome.zhongnan.util.EventMessage;
import com.SmartHome.zhongnan.util.Manager.NetManager;
import com.SmartHome.zhongnan.util.UDPHelper;
import com.SmartHome.zhongnan.widget.CircleProgressView;
import com.SmartHome.zhongnan.widget.PullToRefreshLayout;
import com.SmartHome.zhongnan.widget.PullableListView;
import com.p2p.core.utils.MyUtils;
import com.p2p.core.utils.UDPApHander;

import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ByApHotActivity extends BaseActivity implements ByApHotContract.View {


    private PullableListView wifiList;
    public String wifi_name, wifi_pd, device_name, device_pd;
    public TextView ap_text;
    public int wifi_type,roomId;
    private ImageView Exit;
    private Button ap_setting_wifi;
    private PullToRefreshLayout layoutRefresh;
    public UDPHelper mHelper;
    public CircleProgressView connectProgress;
    /**
     * Set true 10 s after a result of 100 arrives. From then on, onResume and the connect event
     * call addCamera instead of resending, and the progress timeout no longer finishes the
     * activity.
     */
    public boolean device_connect = false;
    private TextView emptyTv;

    Timer timer = new Timer();
    /**
     * Runs on the Timer's own thread, so it only posts an event. onMessageEvent handles that event
     * on the main thread, where views may be changed.
     */
    TimerTask task = new TimerTask() {
        @Override
        public void run() {
            EventBus.getDefault().post(new EventMessage("0x88"));
        }
    };

    public final Handler myhandler = new Handler() {
        public void handleMessage(Message msg) {
            Bundle b = msg.getData();
            int result = b.getInt("result");
            String deviceId = b.getString("deviceId");
            // Either id being empty counts as an error. The progress view is reset, ap_text is
            // shown, and UDP sending and listening are stopped.
            if (isNullOrEmpty(deviceId) || isNullOrEmpty(getPresenter().deviceId)) {
                Toast.makeText(ByApHotActivity.this, "连接出错", Toast.LENGTH_SHORT).show();
                ap_text.setVisibility(View.VISIBLE);
                connectProgress.setVisibility(View.GONE);
                connectProgress.setmCurrent(0);
                UDPApHander.getInstance(ByApHotActivity.this).stopSend();
                UDPApHander.getInstance(ByApHotActivity.this).StopListen();
                return;
            }
            // Replies for another device and a result of 0 are ignored. Only 255 and 100 cause any
            // action.
            if (deviceId.equals(getPresenter().deviceId)) {
                if (result != 0) {
                    if (result == 255) {
                        Toast.makeText(ByApHotActivity.this, "设备不支持", Toast.LENGTH_SHORT).show();
                        UDPApHander.getInstance(ByApHotActivity.this).stopSend();
                        UDPApHander.getInstance(ByApHotActivity.this).StopListen();
                        ap_text.setVisibility(View.VISIBLE);
                        connectProgress.setVisibility(View.GONE);
                        connectProgress.setmCurrent(0);
                    } else if (result == 100) {
                        // On 100 it re-enables reconnecting, stops UDP traffic and waits 10 s
                        // before deciding. If isCameraWifi is true and a network is available, it
                        // calls connectWifi with the stored credentials; otherwise it calls
                        // addCamera.
                        MyApp.app.setShouldReconnect(true);
                        UDPApHander.getInstance(ByApHotActivity.this).stopSend();
                        UDPApHander.getInstance(ByApHotActivity.this).StopListen();
                        myhandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                device_connect = true;
                                Log.i("test", "isCameraWifi: " + getPresenter().isCameraWifi());
                                Log.i("test", "isCameraWifi: " + NetManager.getNetManager().isNetworkAvailable(ByApHotActivity.this));
                                if (getPresenter().isCameraWifi() && NetManager.getNetManager().isNetworkAvailable(ByApHotActivity.this)) {
                                    getPresenter().connectWifi(wifi_name, wifi_pd, wifi_type);
                                } else {
                                    getPresenter().addCamera();
                                }
                            }
                        }, 10*1000);
                    }
                }
            }
        }

    };

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setPresenter(new ByApHotPresenter());

        // Registration is guarded because EventBus throws if the same subscriber is registered
        // twice.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }

        setContentView(R.layout.layout_byaphot);
        initUi();
        // getData must run before any sendWifiData call, because sendWifiData reads the
        // credentials that getData stores.
        getData();
        getPresenter().wifiData();
        getPresenter().initRefreshLayout();
        // The first tick comes after 1 s, then one every 2 s. 100 ticks take about 200 s of
        // visible progress, which is the timeout before onMessageEvent reports failure.
        timer.schedule(task, 1000, 2000);

    }

    @Override
    public ByApHotPresenter getPresenter() {
        return (ByApHotPresenter) super.getPresenter();
    }

    private void initUi() {
        connectProgress = (CircleProgressView) findViewById(R.id.connect_deep);
        ap_setting_wifi = (Button) findViewById(R.id.ap_setting_wifi);
        emptyTv = (TextView) findViewById(R.id.deviceWifi);
        ap_text = (TextView) findViewById(R.id.ap_text);
        Exit = (ImageView) findViewById(R.id.ivRoomBack);
        layoutRefresh = (PullToRefreshLayout) findViewById(R.id.layoutRefresh);
        wifiList = (PullableListView) findViewById(R.id.lvPullable);
        wifiList.setPullDown(true);

        Exit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        ap_setting_wifi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The reconnect flag is cleared before leaving for the system Wi-Fi picker. It is
                // set back to true on a result of 100 and in onDestroy.
                MyApp.app.setShouldReconnect(false);
                Intent it = new Intent();
                it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                it.setAction("android.net.wifi.PICK_WIFI_NETWORK");
                startActivity(it);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Each resume with the camera Wi-Fi check passing restarts the send with progress at 0.
        // Without that check, a device already marked as connected goes straight to addCamera.
        if (getPresenter().isCameraWifi()) {
            hideEmpty();
            ap_text.setVisibility(View.GONE);
            connectProgress.setVisibility(View.VISIBLE);
            connectProgress.setmCurrent(0);
            sendWifiData();
        }else{
            if(device_connect){
                getPresenter().addCamera();
            }
        }
    }

    @Override
    public void showEmpty() {
        emptyTv.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideEmpty() {
        emptyTv.setVisibility(View.GONE);
    }

    @Override
    public void setListAdapter(ListAdapter listAdapter) {
        wifiList.setAdapter(listAdapter);
    }

    @Override
    public void refreshDone() {
        layoutRefresh.refreshFinish(0);
    }

    @Override
    public void setOnRefreshListener(PullToRefreshLayout.OnRefreshListener onRefreshListener) {
        layoutRefresh.setOnRefreshListener(onRefreshListener);
    }

    @Override
    public void setOnItemClickListener(AdapterView.OnItemClickListener onItemClickListener) {
        wifiList.setOnItemClickListener(onItemClickListener);
    }

    @Override
    public void getData() {
        Bundle bundle = getIntent().getExtras();
        // The extras are expected to hold these six keys. A missing int reads as 0 and a missing
        // string as null.
        wifi_name = bundle.getString("wifi_name");
        wifi_pd = bundle.getString("wifi_pd");
        device_name = bundle.getString("device_name");
        device_pd = bundle.getString("device_pd");
        wifi_type = bundle.getInt("wifi_type");
        roomId = bundle.getInt("roomId");
    }

    public void sendWifiData() {
        // The payload is packed by MyUtils from deviceId and the credentials. The listener on port
        // 8899 is started and given myhandler before sending, so the reply reaches handleMessage.
        // Any exception shows a toast and resets the progress view.
        byte[] sendData = MyUtils.getApSendWifi(getPresenter().deviceId, wifi_name, wifi_pd, wifi_type, device_pd);
        try {
            UDPApHander.getInstance(ByApHotActivity.this).startListner(8899);
            UDPApHander.getInstance(ByApHotActivity.this).setHandler(myhandler);
            UDPApHander.getInstance(ByApHotActivity.this).send(sendData, 8899, MyUtils.getAPDeviceIp(ByApHotActivity.this), getPresenter().deviceId);
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(ByApHotActivity.this, "连接出错", Toast.LENGTH_SHORT).show();
            ap_text.setVisibility(View.VISIBLE);
            connectProgress.setVisibility(View.GONE);
            connectProgress.setmCurrent(0);
        }
    }

    /**
     * 判断字符串为空，或者 String.trim() 后为空字符串
     */
    private boolean isNullOrEmpty(@Nullable String value) {
        // True for null or whitespace-only strings, e.g. "   ".
        return value == null || value.trim().equals("");
    }


    /**
     * 连接监听
     */
    private void udpMonitor() {
        // Listens on the same port 8899 with UDPHelper. Message what 2 takes the success branch
        // and anything else shows a "fail" toast. onDestroy stops the listener only when mHelper
        // has been created.
        mHelper = new UDPHelper(ByApHotActivity.this,
                8899);
        mHelper.setCallBack(new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                if (msg != null && msg.what == 2) {
                    String data = getPresenter().deviceId;
                } else {
                    Toast.makeText(ByApHotActivity.this, "fail", Toast.LENGTH_SHORT).show();
                }
            }
        });
        mHelper.StartListen();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(EventMessage event) throws InterruptedException {
        String action = event.getAction();
        if ("0x88".equals(action)) {
            // Each tick raises progress by 1 while it is visible and under 100. At 100 or more
            // without device_connect, it shows a failure toast and finishes. Ticks are ignored
            // while the progress view is hidden.
            if (connectProgress.getVisibility() == View.VISIBLE && connectProgress.getmCurrent() < 100) {
                connectProgress.setmCurrent(connectProgress.getmCurrent() + 1);
            } else if (connectProgress.getVisibility() == View.VISIBLE && connectProgress.getmCurrent() >= 100 && !device_connect) {
                Toast.makeText(ByApHotActivity.this, "配网失败", Toast.LENGTH_LONG).show();
                finish();
            }
        } else if (action.equals("camera_device_connect")) {
            // The connect event resends the credentials until device_connect is set, and after
            // that adds the camera instead.
            if (!device_connect) {
                sendWifiData();
            }else if(device_connect){
                getPresenter().addCamera();
            }
        } else if (action.equals("camera_device_connect_fail")) {
            // A connection failure hides the progress view and shows the instruction text in
            // ap_text.
            ap_text.setVisibility(View.VISIBLE);
            ap_text.setText("请将手机连接原WIFI后，返回APP");
            connectProgress.setVisibility(View.GONE);
            connectProgress.setmCurrent(0);
        }
    }

    @Override
    protected void onDestroy() {
        UDPApHander.getInstance(ByApHotActivity.this).stopSend();
        UDPApHander.getInstance(ByApHotActivity.this).StopListen();
        MyApp.app.setShouldReconnect(true);
        // Cancelling the task and timer stops further tick events, and unregistering stops this
        // subscriber from receiving any event already posted.
        task.cancel();
        task = null;
        timer.cancel();
        timer = null;
        EventBus.getDefault().unregister(this);
        if (mHelper != null) {
            mHelper.StopListen();
        }
        // Drops the pending 10 s decision posted on a result of 100, along with any other queued
        // messages.
        myhandler.removeCallbacksAndMessages(null);
        layoutRefresh.clearHandler();//清除刷新列表队列
        super.onDestroy();
    }
}
