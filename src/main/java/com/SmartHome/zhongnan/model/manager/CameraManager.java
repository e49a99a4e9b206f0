/*
 * Singleton that works on the cameras of the current family from FamilyManager by scanning every
 * room's camera list. Through P2PHandler it updates online flags, asks a camera to send an alarm
 * image to a local folder and requests online status for all cameras at once. It also turns alarm
 * error codes into text. Each family-based method returns early, or returns false or null, when
 * there is no current family.
 */
package com.SmartHome.zhongnan.model.manager;

import android.os.Environment;

import com.SmartHome.zhongnan.model.CameraModel;
import com.SmartHome.zhongnan.model.RoomModel;
import com.SmartHome.zhongnan.util.Manager.ActivityManager;
import com.p2p.core.P2PHandler;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class CameraManager {

    /**
     * volatile so the double-checked locking in getCameraManager publishes a fully constructed
     * object.
     */
    private static volatile CameraManager cameraManager;

    public static CameraManager getCameraManager() {
        if (cameraManager == null) {
            synchronized (CameraManager.class) {
                if (cameraManager == null) {
                    cameraManager = new CameraManager();
                }
            }
        }
        return cameraManager;
    }

    /**
     * A no-op when there is no current family or no camera matches.
     */
    public void setCameraOnline(int cameraId, int onlineType) {
        if (FamilyManager.getFamilyManager().getCurrentFamily() == null) {
            return;
        }
        List<RoomModel> rooms = FamilyManager.getFamilyManager().getCurrentFamily().rooms;
        for (RoomModel room : rooms) {
            for (CameraModel camera : room.cameras) {
                if (camera.cameraId == cameraId) {
                    camera.online = onlineType;
                    // break only leaves the inner loop, so a camera id present in several rooms is
                    // updated in each of them.
                    break;
                }
            }
        }
    }

    /**
     * 下载最新的报警图片
     */
    public boolean getAlarmImage(int cameraId, String time, String tag) {
        // Returns false when there is no family or no matching camera. true only means a matching
        // camera was found and the request was issued.
        if (FamilyManager.getFamilyManager().getCurrentFamily() == null) {
            return false;
        }
        List<RoomModel> rooms = FamilyManager.getFamilyManager().getCurrentFamily().rooms;
        for (RoomModel room : rooms) {
            for (CameraModel camera : room.cameras) {
                if (camera.cameraId == cameraId) {// 查找当前的摄像头
                    // The password goes through EntryPassword before sending. The target path is
                    // the download dir plus "/tag.jpg", e.g. tag "123" gives
                    // ".../JSHouse/AlarmImage/123.jpg", or "/123.jpg" if the dir came back empty.
                    P2PHandler.getInstance().GetAllarmImage("" + cameraId, P2PHandler.getInstance().EntryPassword(camera.password),
                            time,
                            getDownloadDir() + getImageName(tag));
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * 获取下载目录
     */
    public String getDownloadDir() {
        // Stays "" when external storage is not mounted and there is no current activity.
        String dir = "";
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            dir = Environment.getExternalStorageDirectory().getPath() + "/JSHouse";
            File appDir = new File(dir);
            if (!appDir.exists()) {
                // mkdir creates only one level, so JSHouse must exist before AlarmImage; its
                // boolean result is ignored.
                appDir.mkdir();
            }

            dir = dir + "/AlarmImage";
            appDir = new File(dir);
            if (!appDir.exists()) {
                appDir.mkdir();
            }
        } else {
            // Falls back to the current activity's cache directory when external storage is
            // unavailable.
            if (ActivityManager.getActivityManager().getCurrentActivity() != null) {
                dir = ActivityManager.getActivityManager().getCurrentActivity().getCacheDir().getAbsolutePath() + "/JSHouse";
                File appDir = new File(dir);
                if (!appDir.exists()) {
                    appDir.mkdir();
                }

                dir = dir + "/AlarmImage";
                appDir = new File(dir);
                if (!appDir.exists()) {
                    appDir.mkdir();
                }
            }
        }
        return dir;
    }

    /**
     * Adds the leading slash because getDownloadDir returns a path with no trailing separator.
     */
    private String getImageName(String tag) {
        return "/" + tag + ".jpg";
    }


    /**
     * Returns the first match in room order, or null when there is no family or no camera has that
     * id.
     */
    public CameraModel getCamera(int camereId) {
        if (FamilyManager.getFamilyManager().getCurrentFamily() == null) {
            return null;
        }
        List<RoomModel> rooms = FamilyManager.getFamilyManager().getCurrentFamily().rooms;
        for (RoomModel room : rooms) {
            for (CameraModel camera : room.cameras) {
                if (camera.cameraId == camereId) {
                    return camera;
                }
            }
        }
        return null;
    }


    /**
     * 获取所有摄像头的在线情况
     */
    public void getAllCameraOnlineStatus() {
        if (FamilyManager.getFamilyManager().getCurrentFamily() == null) return;

        List<String> allCameraIds = new ArrayList<>();
        List<RoomModel> rooms = FamilyManager.getFamilyManager().getCurrentFamily().rooms;
        for (RoomModel room : rooms) {
            for (CameraModel camera : room.cameras) {
                allCameraIds.add(camera.cameraId + "");
            }
        }

        // With no cameras, no status request is sent.
        if (allCameraIds.isEmpty()) return;

        // Ids are sent as strings, e.g. camera 1001 becomes "1001".
        String[] cameraIdArray = allCameraIds.toArray(new String[allCameraIds.size()]);
        P2PHandler.getInstance().getFriendStatus(cameraIdArray, 1);
    }

    /**
     * 获取错误类型描述
     */
    public String getCameraAlarmErrorDesc(int errorCode) {
        // Maps codes 1–8 to messages; any other code, including 0, gives "".
        switch (errorCode) {
            case 1:
                return "密码错误";
            case 2:
                return "被冻结";
            case 3:
                return "摄像头没有插入内存卡";
            case 4:
                return "请求被拒绝";
            case 5:
                return "图片读取过程出错";
            case 6:
                return "摄像头忙线中";
            case 7:
                return "摄像头内存卡内存不足";
            case 8:
                return "连接超时";
        }
        return "";
    }
}
