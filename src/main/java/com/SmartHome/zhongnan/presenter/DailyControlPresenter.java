/*
 * Drives the light control screen: it scans for Bluetooth LE lights, picks one, logs into its
 * mesh, and also lists local music tracks for the screen. Each scan result from callback is
 * recorded in rssilist, Bluetoothlist and meshBluetoothlist. In development mode, target devices
 * also go into Devicelist, which backs the dialog that setAdapter builds. When the scan times out,
 * preLogin runs at once outside development mode, or after the user confirms in development mode.
 * preLogin picks the strongest target device and calls LightLogin. The login callbacks post to
 * handler, which either shows the control view or closes the screen.
 */
package com.SmartHome.zhongnan.presenter;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGattCharacteristic;
import android.content.DialogInterface;
import android.database.Cursor;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Log;
import android.widget.Toast;

import com.SmartHome.zhongnan.BasePresenter;
import com.SmartHome.zhongnan.R;
import com.SmartHome.zhongnan.adapter.LightDeviceAdapter;
import com.SmartHome.zhongnan.contract.DailyControlContract;
import com.SmartHome.zhongnan.model.BluetoothDeviceModel;
import com.SmartHome.zhongnan.model.LightMusicModel;
import com.SmartHome.zhongnan.util.Manager.LightManager;
import com.SmartHome.zhongnan.view.Activity.DailyControlActivity;
import com.SmartHome.zhongnan.widget.MListDialog;
import com.antheroiot.mesh.IotApplication;
import com.antheroiot.mesh.MeshAdDataUtil;
import com.antheroiot.mesh.MeshLogin;
import com.clj.fastble.conn.BleCharacterCallback;
import com.clj.fastble.exception.BleException;
import com.clj.fastble.scan.ListScanCallback;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

public class DailyControlPresenter extends BasePresenter implements DailyControlContract.Presenter{

    /**
     * Backs the device dialog with Devicelist, so setAdapter must build it before a
     * development-mode scan reaches notifyDataSetChanged.
     */
    private LightDeviceAdapter lightDeviceAdapter;
    /**
     * Set once preLogin finds a target device; preLogin only reports a failed scan while it is
     * still false.
     */
    private boolean istarget =false;
    /**
     * Absolute RSSI of each scan result in arrival order, one entry per result, so one device can
     * appear several times; preLogin sorts and clears it.
     */
    private List<Integer> rssilist =new ArrayList<>();
    /**
     * Every scan result as a model, duplicates included; preLogin matches its entries against
     * rssilist and getcurrentMesh checks it for mesh addresses already in use.
     */
    private List<BluetoothDeviceModel> Bluetoothlist =new ArrayList<>();
    /**
     * Scan results kept once per MAC address, holding the first model seen for each device;
     * LightLogin searches it for mesh address clashes.
     */
    private List<BluetoothDeviceModel> meshBluetoothlist =new ArrayList<>();
    /**
     * Target devices shown in the development dialog, each added once.
     */
    private List<BluetoothDevice> Devicelist =new ArrayList<>();
    /**
     * Stateful parser: analysis stores the parsed record and the getters read whatever was parsed
     * last, so each result must be read before the next analysis call.
     */
    private MeshAdDataUtil util=new MeshAdDataUtil();
    private MListDialog.Builder mListDialog;
    /**
     * Becomes true when a development-mode scan times out; until then the dialog's confirm button
     * does nothing.
     */
    public boolean iscanClick=false;
    private int currentMeshaddress;

    @Override
    public DailyControlActivity getView() {
        return (DailyControlActivity) super.getView();
    }

    /**
     * Reads every external audio track, ordered by MediaStore title key, and returns those whose
     * artist is not the "<unknown>" placeholder. The loop moves the cursor once per row, from
     * before the first row onto each row in turn, and the cursor is closed before returning.
     */
    @Override
    public List<LightMusicModel> getMusic() {
        Cursor cursor = getView().getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, null, null, null,
                MediaStore.Audio.AudioColumns.TITLE_KEY);
        List<LightMusicModel> list=new ArrayList<>();
        for(int i=0;i<cursor.getCount();i++){
            LightMusicModel model=new LightMusicModel();
            cursor.moveToNext();
            long id = cursor.getLong(cursor.getColumnIndex(MediaStore.Audio.Media._ID)); // 音乐id
            String title = cursor.getString((cursor.getColumnIndex(MediaStore.Audio.Media.TITLE))); // 音乐标题
            String artist = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.ARTIST)); // 艺术家
            long duration = cursor.getLong(cursor.getColumnIndex(MediaStore.Audio.Media.DURATION)); // 时长
            long size = cursor.getLong(cursor.getColumnIndex(MediaStore.Audio.Media.SIZE)); // 文件大小
            String url = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.DATA)); // 文件路径

            if(!"<unknown>".equals(artist)){
                model.setId(id);
                model.setTitle(title);
                model.setArtist(artist);
                model.setDuration(duration);
                model.setSize(size);
                model.setPath(url);
                list.add(model);
            }

        }
        cursor.close();

        return list;
    }

    /**
     * Turns each track into a map of strings, keeping the input order; anything reading these maps
     * must use the same keys, including the capitalised "Artist". Numbers are stored as decimal
     * text, so a duration of 215000 becomes "215000".
     */
    @Override
    public List<HashMap<String, String>> setListAdpter(List<LightMusicModel> list) {
        List<HashMap<String, String>> mList = new ArrayList<HashMap<String, String>>();
        for(LightMusicModel model:list){
            HashMap<String, String> map = new HashMap<String, String>();
            map.put("title", model.getTitle());
            map.put("Artist", model.getArtist());
            map.put("duration", String.valueOf(model.getDuration()));
            map.put("size", String.valueOf(model.getSize()));
            map.put("path", model.getPath());
            mList.add(map);
        }

        return mList;
    }

    /**
     * Stops the scan, then logs into the mesh through the given device unless the activity is
     * already destroyed. The outcome is posted to handler as message 0 on success or 1 on failure,
     * and handler then updates or closes the screen.
     */
    @Override
    public void LightLogin(BluetoothDevice bluetoothDevice) {
        getView().stopScan();
        final DailyControlActivity dailyControlActivity =  getView();
        if(dailyControlActivity.isDestroyed()==true) return;
        IotApplication.getInstance().login(bluetoothDevice, "123", new MeshLogin.LoginCallback() {
            @Override
            public void onSuccess(String meshAdress) {
                Toast.makeText(getView(),getView().getResources().getString(R.string.light_login_success), Toast.LENGTH_SHORT).show();

                for (BluetoothDeviceModel mbluetoothdevice :meshBluetoothlist){
                    // A clash exists when another scanned device with a different MAC reports the
                    // mesh address that isTargetDevice last stored in LightManager.
                    // changeMeshAddress is then asked to use a random address from getcurrentMesh,
                    // and its result is ignored.
                    if ((LightManager.getLightManager().getMeshAddress() == mbluetoothdevice.getMeshadress())&&(!mbluetoothdevice.getDevice().getAddress().equals(LightManager.getLightManager().getCurrentdevice().getDevice().getAddress()))){
                        IotApplication.getInstance().changeMeshAddress(getcurrentMesh(), new BleCharacterCallback() {
                            @Override
                            public void onSuccess(BluetoothGattCharacteristic characteristic) {
                            }

                            @Override
                            public void onFailure(BleException exception) {

                            }

                        });
                    }
                }
                Log.d("fft","登陆成功");
                Message Msg = new Message();
                Msg.what = 0;
                handler.sendMessage(Msg);
            }

            @Override
            public void onFailed(String msg) {
                // Skips the message and the toast if the activity was destroyed during login.
                if(dailyControlActivity.isDestroyed()==true) return;
                Message Msg = new Message();
                Msg.what = 1;
                handler.sendMessage(Msg);
                Log.d("fft","登陆失败" + msg);
                Toast.makeText(getView(),getView().getResources().getString(R.string.light_login_filed), Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Chooses the strongest-signal device that passes isTargetDevice. Ascending order of absolute
     * RSSI puts the strongest first: results at -65, -72 and -90 dBm become 65, 72, 90, so every
     * model at 65 is checked first. The first match becomes LightManager's current device and is
     * logged into. Returning there skips the clearing at the end, so Bluetoothlist stays filled
     * for getcurrentMesh. If nothing matches, a scan error is shown and the screen closes.
     */
    @Override
    public void preLogin() {

        final DailyControlActivity dailyControlActivity =  getView();
        Log.d("bluetoothDevice", "onScanTimeout: " +rssilist.size() );

        // A destroyed activity only drops the scan data.
        if(dailyControlActivity.isDestroyed()==true)
        {
            rssilist.clear();
            Bluetoothlist.clear();
            return;
        }

        Collections.sort(rssilist);
        for (int i=0;i< rssilist.size();i++){
            for (int j=0;j<Bluetoothlist.size();j++){
                Log.d("bluetoothDevice", String.valueOf(rssilist.get(i)) +"rssi和Bluetoothlist的rssi:"+Bluetoothlist.get(j).getRssi());
                if (rssilist.get(i) == Bluetoothlist.get(j).getRssi()){
                    // isTargetDevice also stores this device's mesh address in LightManager, and
                    // LightLogin's clash check compares against that value.
                    if(isTargetDevice(Bluetoothlist.get(j).getRssi(),Bluetoothlist.get(j).getBytes())){
                        istarget =true;
                        BluetoothDeviceModel  mbluetoothdevice=Bluetoothlist.get(j);
                        LightManager.getLightManager().setCurrentdevice(mbluetoothdevice);
                        LightLogin(mbluetoothdevice.getDevice());
                        return;
                    }
                }
            }

        }

        if(istarget==false) {
            Toast.makeText(getView(),getView().getResources().getString(R.string.light_scan_erro), Toast.LENGTH_SHORT).show();
            getView().finish();
            getView().hideLoading();
        }
        rssilist.clear();
        Bluetoothlist.clear();
    }

    /**
     * Scan callback with a 3000 ms time limit; onLeScan records each result and onScanTimeout
     * starts or enables the login step.
     */
    public ListScanCallback callback=new ListScanCallback(3000) {
        @Override
        public void onLeScan(BluetoothDevice bluetoothDevice, int rssi, byte[] scanRecord) {
            Log.d("bluetoothDevice", "onLeScan: " +rssi + "bluetoothDevicename:" + bluetoothDevice.getName()+bluetoothDevice.getAddress());
            // RSSI is stored as an absolute value both here and in the model, so preLogin's
            // equality match between the two lists lines up.
            rssilist.add(Math.abs(rssi));
            // Parsed here so the model can take this record's mesh address from util.
            util.analysis(scanRecord);
            BluetoothDeviceModel bluetoothDeviceModel=new BluetoothDeviceModel();
            bluetoothDeviceModel.setDevice(bluetoothDevice);
            bluetoothDeviceModel.setRssi(Math.abs(rssi));
            bluetoothDeviceModel.setBytes(scanRecord);
            bluetoothDeviceModel.setMeshadress(util.getMeshAddress());

            Bluetoothlist.add(bluetoothDeviceModel);

            // Keeps meshBluetoothlist to one entry per MAC address; a device already present keeps
            // its first model.
            if (meshBluetoothlist.size()>0){
                boolean hasdevice=false;
                for (BluetoothDeviceModel mbluetoothdevice:meshBluetoothlist){
                    if (mbluetoothdevice.getDevice().getAddress().equals(bluetoothDeviceModel.getDevice().getAddress())){
                        hasdevice=true;
                        break;
                    }
                }

                if(hasdevice==false){
                    meshBluetoothlist.add(bluetoothDeviceModel);
                }

            }else {
                meshBluetoothlist.add(bluetoothDeviceModel);
            }


            // In development mode each new target device is added to the dialog's list as soon as
            // it is seen.
            if (getView().is_development){
                if(!Devicelist.contains(bluetoothDevice)) {
                        // This call also overwrites LightManager's mesh address; preLogin sets it
                        // again for the device it finally picks.
                        if (isTargetDevice(rssi, scanRecord)) {
                            Devicelist.add(bluetoothDevice);
                            lightDeviceAdapter.notifyDataSetChanged();
                        }

                }
            }

        }

        @Override
        public void onScanTimeout() {
            // Outside development mode the login starts by itself; in development mode the user
            // must confirm in the dialog, which is allowed only from this point.
            if(getView().is_development==false) {
                preLogin();
            }
            else {
                changeTitle("搜索完成");
                iscanClick =true;
            }
        }

        @Override
        public void onDeviceFound(BluetoothDevice[] bluetoothDevices) {

        }
    };

    /**
     * True for a device heard stronger than -80 dBm (absolute value below 80) whose record marks
     * it as both a mesh and an encrypted device. For example, -75 passes the signal check, while
     * -85 fails without parsing. Any record that passes the signal check sets LightManager's mesh
     * address, even when the device then fails the type check.
     */
    @Override
    public boolean isTargetDevice(int rssi, byte[] scanRecord)
    {
        int abs_rssi=Math.abs(rssi);
        if(abs_rssi<80//信号强度小于80
                ) {
            util.analysis(scanRecord);
            LightManager.getLightManager().setMeshAddress(util.getMeshAddress());
            if(util.isMeshDevice() && util.isEncryptDevice())
            {
                return true;
            }
        }
        return false;
    }

    /**
     * Builds and shows the device dialog over Devicelist. Confirm dismisses it and runs preLogin
     * only once iscanClick is set; cancel closes the activity.
     */
    @Override
    public void setAdapter(){
        lightDeviceAdapter=new LightDeviceAdapter(getView(), Devicelist);

        mListDialog =new MListDialog.Builder(getView());
        mListDialog.create();
        mListDialog.setTitle("正在搜索设备...");
        mListDialog.setAdapter(lightDeviceAdapter);
        mListDialog.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if(iscanClick) {
                    dialog.dismiss();
                    getView().showLoading();
                    preLogin();
                }
            }
        });
        mListDialog.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                getView().finish();
            }
        });
        mListDialog.create().show();
    }
    /**
     * Needs setAdapter to have created mListDialog first.
     */
    public void changeTitle(String title){
        mListDialog.changeTitle(title);
    }

    /**
     * Handles login results on the Looper of the thread that creates the presenter. Message 0
     * shows the control view and 1 closes the screen; both are skipped once the activity is
     * destroyed.
     */
    Handler handler=new Handler()
    {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            DailyControlActivity dailyControlActivity =  getView();
            switch (msg.what){
                case 0:
                    if(dailyControlActivity.isDestroyed()==false) {
                        getView().initView();
                        getView().hideLoading();
                    }
                    break;
                case 1:
                    if(dailyControlActivity.isDestroyed()==false) {
                        getView().hideLoading();
                        getView().finish();
                    }
                    break;
            }
        }
    };




    /**
     * Draws a random mesh address from 0 to 254, because 255 times a value below 1 truncates to at
     * most 254. It draws again whenever an entry in Bluetoothlist already reports that address;
     * for example, if 37 is drawn and a scanned device has mesh address 37, another draw follows.
     */
    public int getcurrentMesh(){
        int currentMeshaddress= (int) (255*Math.random());
        boolean ifhas=false;
        for (BluetoothDeviceModel mbluetoothdevice :Bluetoothlist) {
            if(currentMeshaddress==mbluetoothdevice.getMeshadress()){
                ifhas=true;
                break;
            }

        }
        if(ifhas == false){
            Log.d("meshaddress", "getcurrentMesh: " + currentMeshaddress);
            return currentMeshaddress;
        }
        else {
            return getcurrentMesh();
        }
    }

}
