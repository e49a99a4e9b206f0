/*
 * Defines the main screen's contract. The View owns the five fragments, badge counts, download and
 * install dialogs, the speech controls and the room page. The Presenter drives family, room,
 * camera, scene and device loading, update checks, voice input and navigation. Results flow back
 * through View calls, such as counts to the badge setters and download progress to showDownload
 * between startDownloading and endDownloading.
 */
package com.SmartHome.zhongnan.contract;

import android.widget.ImageView;
import android.widget.PopupMenu;

import com.SmartHome.zhongnan.model.EnergySocketDM;
import com.SmartHome.zhongnan.model.RoomModel;
import com.SmartHome.zhongnan.view.Fragment.DailyFragment;
import com.SmartHome.zhongnan.view.Fragment.MonitorFragment;
import com.SmartHome.zhongnan.view.Fragment.RoomsFragment;
import com.SmartHome.zhongnan.view.Fragment.SceneFragment;
import com.SmartHome.zhongnan.view.Fragment.StoreFragment;

import java.util.ArrayList;

public interface MainContract {
    interface View {
        /**
         * Fragment getters let the Presenter reach each tab's fragment directly instead of going
         * through the View for every update.
         */
        DailyFragment getDailyFragment();

        SceneFragment getSceneFragment();

        RoomsFragment getRoomsFragment();

        MonitorFragment getMonitorFragment();

        StoreFragment getStoreFragment();

        /**
         * Messages and alerts are counted and shown separately, each with its own int.
         */
        void setUnreadMessageCount(int count);

        void setUnreadAlertCount(int count);

        void startDownloading();

        /**
         * Progress arrives as a current/total pair of ints, for example 512 of 2048, which is a
         * quarter done.
         */
        void showDownload(int current, int total);

        void endDownloading();

        /**
         * The float current here has the same type as the first parameter of the Presenter's
         * startDownloading, so a confirmed update can pass it straight on with the download URL.
         */
        void ensureUpdate(float current, String version, String name);

        /**
         * The speech button's enabled state lives on the View, and the Presenter reads and sets it
         * through this pair.
         */
        boolean isSpeakEnable();

        void setSpeakEnable(boolean enable);

        void toDailyFragment();

        void toSceneFragment();

        void toStoreFragment();

        void toRoomsFragment();

        void registerBroadcast();

        void unregisterBroadcast();

        /**
         * Receives a file path, the same kind of value the Presenter's installApk takes, so the
         * install is confirmed on the View before it runs.
         */
        void ensureInstall(String path);

        void removeCancelZone();

        void setNick(String nick);

        /**
         * Fully qualified because the nested View interface shadows android.view.View inside this
         * contract.
         */
        void showDeleteAnim(android.view.View view);

        /**
         * Highlights the cancel area shown while speaking; cancelZoneOff clears it and
         * removeCancelZone takes it away.
         */
        void cancelZoneOn();

        void cancelZoneOff();

        void initRoomPage();
    }

    interface Presenter {
        void registerEventBus();


        void unregisterEventBus();

        //检查更新
        void checkUpdate(boolean force);

        /**
         * Overload without the force flag; both overloads sit beside each other, so callers choose
         * by arity.
         */
        void checkUpdate();

        //登录萤石
        void loginOTT(String number, String password);

        /**
         * Takes the camera number, two int ports and an address string, and keeps the device port
         * separate from player_port.
         */
        void addCamera(String number, int port, String address, int player_port);

        void loginCamera();

        //获取未读消息数量
        void getUnreadMessageCount(boolean showLoading);

        /**
         * Unlike getUnreadMessageCount, this has no showLoading flag.
         */
        void getUnreadAlertCount();

        //获取Mqtt服务器地址
        void getMqttServer();

        //获取家庭列表
        void getFamily();

        //初始化家庭信息
        void initFamily();

        //初始化抽屉菜单用户信息
        void initUserinfo();

        //检查主机网络是否异常
        void checkGatewayUpdate();

        //下载软件
        void startDownloading(float current, String url);

        //安装软件
        void installApk(String path);

        //初始化所有房间
        void initRooms();

        //初始化所有房间摄像头
        void initCamera();

        //初始化首页右上角按钮点击事件
        void initCameraClickListener(ImageView image);

        //切换房间摄像头
        void switchRoomCamera(RoomModel room);

        //切换房间设备
        void switchRoomDevice(RoomModel room);

        //初始化场景列表
        void initScene();

        //初始化设置界面
        void initSettings();

        //初始化检查首页设备
        void checkDevice(String mac, String encrypt);

        //初始化遥控器网络
        void checkAddRomete();

        //初始化震动器
        void initVibrator();

        //开始说话
        void startSpeaking();

        //语音识别成功后处理命令
        void initSpeech();

        //结束说话,发送数据
        void stopSpeaking();

        //取消识别
        void cancelSpeaking();

        /**
         * The vibration pair gives negative and positive haptic feedback, and initVibrator sets up
         * the vibrator they use.
         */
        void vibrateNegative();

        void vibratePositive();

        //首页点击跳转到情景对话框
        void showScene();

        /**
         * Two overloads; the one with an extra int hands one more value to the target screen.
         */
        void toActivity(Class targetActivity);

        void toSpeakActivity();

        void toActivity(Class targetActivity, int i);

        /**
         * Current-room accessors return the room's type as an int and its name as a string.
         */
        int getCurrentRoomType();

        String getCurrentRoomName();

        /**
         * Returns the room picture views as a list of ImageViews.
         */
        ArrayList<ImageView> getAllRoomPic();

        /**
         * Receives a PopupMenu built elsewhere, which the Presenter fills or wires.
         */
        void initPopupMenu(PopupMenu menu);

        /**
         * Pairs with stopDeletingDevice so that callers can check the delete mode before acting on
         * a tap.
         */
        boolean isDeleting();

        /**
         * Device ids are ints here, while toActivityFinger takes its deviceID as a String.
         */
        void callDevice(int deviceId);

        void initGatewayDevices();

        /**
         * Same as loginOTT with an extra nickname argument.
         */
        void loginOTTWithName(String number, String password, String nickname);

        void notifyEmpty();

        /**
         * The parameter is named deviceId but its type is EnergySocketDM, so the whole device
         * object is passed.
         */
        void showEnergySocketMenu(EnergySocketDM deviceId);
        void stopDeletingDevice();
        void toActivityFinger(Class targetActivity, String deviceID);
    }
}
