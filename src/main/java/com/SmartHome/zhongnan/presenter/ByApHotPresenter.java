/*
 * Lets the user add a camera from a list of nearby Wi-Fi networks, with three jobs sharing one
 * presenter. wifiData rebuilds a single-category list from Tools.getWifiList and hands a fresh
 * adapter to the view; pull-to-refresh calls it again. addCamera either registers the camera on
 * the server through AddCameraTask, using the id parsed from the current SSID, or first joins the
 * camera's access point on a worker thread and reports the outcome on EventBus. startListner and
 * StopListen run a UDP listener on a background thread that toasts each received datagram; the two
 * sides share the socket and the volatile isThreadDisable flag.
 */
package com.SmartHome.zhongnan.presenter;

import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.SmartHome.zhongnan.BasePresenter;
import com.SmartHome.zhongnan.MyApp;
import com.SmartHome.zhongnan.R;
import com.SmartHome.zhongnan.adapter.ListAdapter;
import com.SmartHome.zhongnan.adapter.ViewHolder;
import com.SmartHome.zhongnan.contract.ByApHotContract;
import com.SmartHome.zhongnan.greendao.DaoHelper;
import com.SmartHome.zhongnan.greendao.model.CameraInfo;
import com.SmartHome.zhongnan.model.WifiModel;
import com.SmartHome.zhongnan.model.manager.FamilyManager;
import com.SmartHome.zhongnan.util.Category;
import com.SmartHome.zhongnan.util.EnUtils;
import com.SmartHome.zhongnan.util.EventMessage;
import com.SmartHome.zhongnan.util.Manager.NetManager;
import com.SmartHome.zhongnan.util.Tools;
import com.SmartHome.zhongnan.util.WifiUtils;
import com.SmartHome.zhongnan.view.Activity.ByApHotActivity;
import com.SmartHome.zhongnan.widget.PullToRefreshLayout;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.MulticastSocket;
import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nullable;

import org.greenrobot.eventbus.EventBus;

public class ByApHotPresenter extends BasePresenter implements ByApHotContract.Presenter {
    /**
     * Holds the categories shown by the adapter; wifiData clears it before adding, so a refresh
     * replaces entries instead of appending to them.
     */
    private List<Category> lists = new ArrayList<Category>();
    private Category<WifiModel> wifiModelList;
    private ListAdapter wifiAdapter;
    private WifiUtils wifiUtils;
    private boolean isConnect = false;
    /**
     * Set by isCameraWifi from the SSID suffix and read by addCamera(); stays at its previous
     * value when the current network is not a camera hotspot.
     */
    public String deviceId;
    private WifiManager.MulticastLock lock;
    private MulticastSocket datagramSocket = null;
    /**
     * Volatile because StopListen writes it from the caller's thread while the listener thread
     * reads it between receives.
     */
    volatile boolean isThreadDisable = false;

    @Override
    public ByApHotActivity getView() {
        return (ByApHotActivity) super.getView();
    }

    @Override
    public void wifiData() {
        // Each call builds a new category, list and adapter, so a refresh never reuses adapter
        // state from an earlier load.
        Tools tools = new Tools();

        List<WifiModel> list = new ArrayList<WifiModel>();
        wifiModelList = new Category<WifiModel>("设备列表");

        if (list != null) {
            list.clear();
        }
        if (lists != null) {
            lists.clear();
        }

        List<WifiModel> list1 = tools.getWifiList(getView(), true);
        for (WifiModel wifiModel : list1) {
            wifiModelList.addItem(wifiModel);
        }

        lists.add(wifiModelList);
        wifiAdapter = new ListAdapter(this.getView(), lists, R.layout.layout_item_family) {

            @Override
            public void convert(ViewHolder holder, Object o) {
                // Rows show the network name with a right-arrow icon; the arrow image is made
                // visible here because the shared family row layout is reused.
                WifiModel wifiModel = (WifiModel) o;
                TextView tvName = (TextView) holder.getView(R.id.tvFamily);
                ImageView lvWifiImg = (ImageView) holder.getView(R.id.lvWifiImg);
                lvWifiImg.setVisibility(View.VISIBLE);
                tvName.setText(wifiModel.getWifiName());
                lvWifiImg.setImageResource(R.mipmap.iv_right_arrow);
            }

        };
        // Must run after lists is filled, since notifyEmpty counts its entries; it also ends the
        // refresh animation.
        notifyEmpty();
        this.getView().setListAdapter(wifiAdapter);
        this.getView().setOnItemClickListener(mOnItemClick);

    }

    private void notifyEmpty() {

        getView().refreshDone();
        int count = 0;
        // count is overwritten on each pass, so only the last category decides; with the single
        // category built by wifiData, a getCount() of 1 or less shows the empty view.
        for (Category category : lists) {
            count = category.getCount() - 1;
        }
        if (count > 0) {
            getView().hideEmpty();
        } else {
            getView().showEmpty();
        }
    }

    @Override
    public void initRefreshLayout() {
        PullToRefreshLayout.OnRefreshListener onRefreshListener = new PullToRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {


                // Pulling down reloads the whole network list; load-more is left as a no-op.
                wifiData();
            }

            @Override
            public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {


            }
        };
        getView().setOnRefreshListener(onRefreshListener);
    }

    public void connectWifi(final String ssid, @Nullable final String password, final int type) {
        if (wifiUtils == null) {
            wifiUtils = new WifiUtils(getView());
        }
        // Runs off the UI thread because connecting blocks; Looper.prepare gives this thread a
        // looper for code inside WifiUtils that may need one.
        new Thread(new Runnable() {
            @Override
            public void run() {
                Looper.prepare();
                boolean connectWifi = wifiUtils.connectWifi(ssid, password, type);
                // With no password the thread waits a further 8.5 s before posting, so listeners
                // receive the result only after that delay.
                if (password == null) {
                    try {
                        Thread.sleep(8500);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                // The outcome goes out as an EventBus message rather than a return value, so the
                // activity must be subscribed to see it.
                if (connectWifi)
                    EventBus.getDefault().post(new EventMessage("camera_device_connect"));
                else
                    EventBus.getDefault().post(new EventMessage("camera_device_connect_fail"));
            }
        }).start();
    }

    public void addCamera() {
        if (wifiUtils == null) {
            wifiUtils = new WifiUtils(getView());
        }
        // Not being on a GW_AP network means the phone is already back on a normal network, so the
        // camera can be registered; on the hotspot it first joins the Wi-Fi named in the view.
        if (!isCameraWifi()) {
            //可以进行添加摄像头
            MyApp.app.setShouldReconnect(true);
            String s = String.valueOf(new EnUtils().getEncode());
            // A non-numeric deviceId, such as one never set, quietly skips registration because
            // Integer.parseInt would throw.
            boolean result = new Tools().isNumeric(deviceId);
            if (result) {
                addCamera(getView().device_name, getView().device_pd, Integer.parseInt(deviceId), s, FamilyManager.getFamilyManager().getCurrentFamily().id, getView().roomId);

            }
        } else {
            //获取摄像机id，以及是否是摄像机的wifi
            //进行连接wifi
            connectWifi(getView().wifi_name, getView().wifi_pd, getView().wifi_type);
        }
    }

    public void startListner(WifiManager wifi) {
        // The multicast lock is created here but acquired only per packet inside the listener
        // loop.
        lock = wifi.createMulticastLock("UDP");
        // Reset before the thread starts so a listener stopped earlier can be restarted.
        isThreadDisable = false;
        Thread t = new Thread() {
            public void run() {
                startListener();
            }
        };
        t.start();

    }

    private void startListener() {
        byte[] buffer = new byte[512];
        try {
            // Binds port 8899 first; any IOException from binding or receiving switches to the
            // 57521 fallback below.
            datagramSocket = new MulticastSocket(8899);
            datagramSocket.setBroadcast(true);
            datagramSocket.setLoopbackMode(true);

            DatagramPacket datagramPacket1 = new DatagramPacket(buffer, buffer.length);
            // receive blocks; StopListen closes the socket, which makes receive throw and ends the
            // loop through the catch.
            while (!isThreadDisable) {
                this.MulticastLock();
                datagramSocket.receive(datagramPacket1);
                // Payloads longer than the 512-byte buffer are truncated, and the bytes are
                // decoded with the platform default charset.
                String data = new String(buffer, 0, datagramPacket1.getLength());
                Log.e("udp", "upd" + data);
                if (buffer == null) {
                    showPacketToast("fail");
                } else {
                    showPacketToast(data);
                }
                this.MulticastUnLock();
            }

        } catch (IOException e) {
            Log.e("8899e", "8899" + e);
            // A stop requested while receiving also lands here; returning skips the fallback port,
            // but the outer finally still runs.
            if (isThreadDisable) {
                return;
            }
            // 8899端口不可用时改用57521端口
            try {
                datagramSocket = new MulticastSocket(57521);
                datagramSocket.setBroadcast(true);
                datagramSocket.setLoopbackMode(true);

                DatagramPacket datagramPacket1 = new DatagramPacket(buffer, buffer.length);

                while (!isThreadDisable) {
                    // Calls the lock directly instead of MulticastLock(), so an acquire failure
                    // here propagates instead of being logged.
                    lock.acquire();
                    datagramSocket.receive(datagramPacket1);
                    String data = new String(buffer, 0, datagramPacket1.getLength());
                    Log.e("udp1", "upd1" + data);
                    if (buffer == null) {
                        showPacketToast("fail");
                    } else {
                        showPacketToast(data);
                    }
                    this.MulticastUnLock();
                }

            } catch (IOException e1) {
                e1.printStackTrace();
                Log.e("57521e1", "57521e1" + e1);
            } finally {
                // Cleanup releases the lock, marks the listener stopped and closes the socket;
                // release errors are only logged, so repeated releases do not throw.
                this.MulticastUnLock();
                isThreadDisable = true;
                this.StopListen();
            }

        } finally {
            this.MulticastUnLock();
            isThreadDisable = true;
            this.StopListen();
        }
    }

    private void MulticastLock() {
        if (lock != null) {
            try {
                lock.acquire();
            } catch (Exception e) {
                Log.e("SDK", "MulticastLock error");
            }
        }

    }

    private void MulticastUnLock() {
        if (lock != null) {
            try {
                lock.release();
            } catch (Exception e) {
                Log.e("SDK", "MulticastUnLock error");
            }
        }
    }

    private void showPacketToast(final String text) {
        // Datagrams arrive on the listener thread, so the toast is posted to the activity's UI
        // thread.
        final ByApHotActivity view = getView();
        view.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(view, text, Toast.LENGTH_SHORT).show();
            }
        });
    }

    public void StopListen() {
        isThreadDisable = true;
        // Nulling the field after close keeps a second StopListen call from closing the socket
        // twice.
        if (datagramSocket != null) {
            datagramSocket.close();
            datagramSocket = null;
        }
    }

    /**
     * Registers the camera with the server off the UI thread and updates the activity from
     * onPostExecute on the UI thread.
     */
    private class AddCameraTask extends AsyncTask<String, String, String> {
        private int familyId;
        private String cameraName;
        private int cameraId;
        private String cameraPass;
        private String code;
        private int roomId;

        public AddCameraTask(int familyId, String cameraName, int cameraId, String cameraPass, String code, int roomId) {
            this.familyId = familyId;
            this.cameraName = cameraName;
            this.cameraId = cameraId;
            this.cameraPass = cameraPass;
            this.code = code;
            this.roomId = roomId;
        }

        @Override
        protected void onPreExecute() {
            getView().showLoading();
        }

        @Override
        protected String doInBackground(String... strings) {
            // NetManager returns a status string: "success", "SERVER_EXCEPTION", or any other
            // text, which is shown to the user as an error message.
            String result = NetManager.getNetManager().addCamera(familyId, cameraName, cameraId, cameraPass, roomId);
            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            // The activity may be gone by the time the request returns, so every UI update is
            // guarded here.
            if (getView() != null) {
                getView().hideLoading();
                if (result.equals("SERVER_EXCEPTION")) {
                    getView().showToast(getView().getString(R.string.internet_exception));
                    getView().ap_text.setVisibility(View.VISIBLE);
                    getView().connectProgress.setVisibility(View.GONE);
                } else if (result.equals("success")) {
                    EventBus.getDefault().post(new EventMessage("com.SmartHome.zhongnanREFRESH_ROOMS"));
                    // Reuses a stored camera row with the same cid when one exists, so adding the
                    // same camera twice updates it instead of creating a duplicate.
                    CameraInfo cameraInfo = DaoHelper.getHelper().queryCamerafromCid(getView(), cameraId + "");
                    if (cameraInfo == null) {
                        cameraInfo = new CameraInfo();
                    }
                    cameraInfo.setCid(cameraId + "");
                    cameraInfo.setPass(getView().device_pd);
                    cameraInfo.setName(cameraName);
                    // 保存摄像机信息到数据库
                    DaoHelper.getHelper().save(getView(), cameraInfo, 5);
                    getView().showToast(getView().getString(R.string.add_success));
                    getView().connectProgress.setVisibility(View.GONE);
                    getView().finish();
                } else {
                    getView().connectProgress.setVisibility(View.GONE);
                    getView().finish();
                    getView().showToast(result);
                }
            }
        }

    }

    @Override
    public void addCamera(String cameraName, String cameraPass, int cameraId, String code, int familyId, int roomId) {
        new AddCameraTask(familyId, cameraName, cameraId, cameraPass, code, roomId).execute();
    }

    private AdapterView.OnItemClickListener mOnItemClick = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
        }
    };

    public boolean isCameraWifi() {
        if (wifiUtils == null) {
            wifiUtils = new WifiUtils(getView());
        }
        // Wi-Fi SSIDs come back wrapped in double quotes, which are stripped before the prefix
        // check.
        String ssid = wifiUtils.getCurrentWifiInfo().getSSID().replace("\"", "");//摄像机热点名称以GW_AP开头
        boolean is_camera = ssid.startsWith("GW_AP");
        if (is_camera) {
            // Skips the five-character prefix plus one separator character; for example, SSID
            // "GW_AP_12345" gives deviceId "12345".
            deviceId = ssid.substring(6, ssid.length());
        }
        return is_camera;
    }
}
