/*
 * Groups the app's shared constants in static nested classes that serve only as namespaces: string
 * event names built from PACKAGE_NAME, and int result codes for device settings. Every field is
 * static final and set from a constant expression, so the compiler copies each value into the code
 * that reads it, and changing a value here means rebuilding that code.
 */
package com.SmartHome.zhongnan.model;

public class Constants {
    /**
     * Every string constant below is this prefix followed by a suffix; for example,
     * CLOSE_INPUT_DIALOG becomes com.SmartHome.zhongnan.CLOSE_INPUT_DIALOG.
     */
    public static final String PACKAGE_NAME = "com.SmartHome.zhongnan.";

    /**
     * Names for user-interface events: closing the input dialog, a wrong settings password, and
     * going back.
     */
    public static class Action {
        public static final String CLOSE_INPUT_DIALOG = PACKAGE_NAME + "CLOSE_INPUT_DIALOG";

        public static final String CONTROL_SETTING_PWD_ERROR = PACKAGE_NAME + "CONTROL_SETTING_PWD_ERROR";
        public static final String CONTROL_BACK = PACKAGE_NAME + "CONTROL_BACK";
    }

    /**
     * Most field names in the first group are ACK_ plus the name of a field in the second group,
     * as with ACK_RET_SET_TIME and RET_SET_TIME. RET_GET_NET_TYPE and RET_GET_REMOTE_RECORD have
     * no ACK_ partner, and ACK_RET_GET_NPC_SETTINGS has no RET_ partner.
     */
    public static class P2P {
        public static final String ACK_GET_SD_CARD_FORMAT = PACKAGE_NAME + "ACK_GET_SD_CARD_FORMAT";

        public static final String ACK_GET_SD_CARD_CAPACITY = PACKAGE_NAME + "ACK_GET_SD_CARD_CAPACITY";
        public static final String ACK_RET_SET_NET_TYPE = PACKAGE_NAME + "ACK_RET_SET_NET_TYPE";
        public static final String ACK_RET_GET_WIFI = PACKAGE_NAME + "ACK_GET_SET_WIFI";
        public static final String ACK_RET_SET_WIFI = PACKAGE_NAME + "ACK_RET_SET_WIFI";
        public static final String ACK_RET_CHECK_DEVICE_UPDATE = PACKAGE_NAME + "ACK_RET_CHECK_DEVICE_UPDATE";
        public static final String ACK_RET_DO_DEVICE_UPDATE = PACKAGE_NAME + "ACK_RET_DO_DEVICE_UPDATE";
        public static final String ACK_RET_CANCEL_DEVICE_UPDATE = PACKAGE_NAME + "ACK_RET_CANCEL_DEVICE_UPDATE";
        public static final String ACK_RET_GET_TIME = PACKAGE_NAME + "ACK_RET_GET_TIME";
        public static final String ACK_RET_SET_TIME = PACKAGE_NAME + "ACK_RET_SET_TIME";
        public static final String ACK_RET_GET_NPC_SETTINGS = PACKAGE_NAME + "ACK_RET_GET_NPC_SETTINGS";
        public static final String ACK_RET_GET_PLAYBACK_FILES = PACKAGE_NAME + "ACK_RET_GET_PLAYBACK_FILES";
        public static final String ACK_RET_SET_REMOTE_RECORD = PACKAGE_NAME + "ACK_RET_SET_REMOTE_RECORD";

        public static final String RET_GET_SD_CARD_FORMAT = PACKAGE_NAME + "RET_GET_SD_CARD_FORMAT";

        public static final String RET_GET_SD_CARD_CAPACITY = PACKAGE_NAME + "RET_GET_SD_CARD_CAPACITY";
        public static final String RET_SET_NET_TYPE = PACKAGE_NAME + "RET_SET_NET_TYPE";
        public static final String RET_GET_NET_TYPE = PACKAGE_NAME + "RET_GET_NET_TYPE";
        public static final String RET_SET_WIFI = PACKAGE_NAME + "RET_SET_WIFI";
        public static final String RET_GET_WIFI = PACKAGE_NAME + "RET_GET_WIFI";
        public static final String RET_CHECK_DEVICE_UPDATE = PACKAGE_NAME + "RET_CHECK_DEVICE_UPDATE";
        public static final String RET_DO_DEVICE_UPDATE = PACKAGE_NAME + "RET_DO_DEVICE_UPDATE";
        public static final String RET_CANCEL_DEVICE_UPDATE = PACKAGE_NAME + "RET_CANCEL_DEVICE_UPDATE";
        public static final String RET_GET_TIME = PACKAGE_NAME + "RET_GET_TIME";
        public static final String RET_SET_TIME = PACKAGE_NAME + "RET_SET_TIME";
        public static final String RET_GET_PLAYBACK_FILES = PACKAGE_NAME + "RET_GET_PLAYBACK_FILES";
        public static final String RET_GET_REMOTE_RECORD = PACKAGE_NAME + "RET_GET_REMOTE_RECORD";
        public static final String RET_SET_REMOTE_RECORD = PACKAGE_NAME + "RET_SET_REMOTE_RECORD";
    }

    /**
     * Int result codes for device settings, grouped by operation. Values repeat both across groups
     * and within them (several are 0), so compare a code only against the group for the operation
     * that produced it.
     */
    public static class P2P_SET {
        public static class ACK_RESULT {
            /**
             * These five codes all differ from one another (9996 to 9999, and -1), so a single
             * switch can separate them.
             */
            public static final int ACK_SUCCESS = 9997;//操作成功
            public static final int ACK_INSUFFICIENT_PERMISSIONS = 9996;//权限不足
            public static final int ACK_NET_ERROR = 9998;
            public static final int ACK_PWD_ERROR = 9999;
            public static final int ACK_UNKNOWN = -1;
        }

        /***********************************************************************
         * 设备时间设置
         ************************************************************************/
        public static class DEVICE_TIME_SET {
            public static final int SETTING_SUCCESS = 0;
        }

        /***********************************************************************
         * 设备网络类型设置
         ************************************************************************/
        public static class NET_TYPE_SET {
            /**
             * NET_TYPE_WIRED and SETTING_SUCCESS are both 0, so a network type and a setting
             * result cannot be told apart if they are kept in one variable.
             */
            public static final int NET_TYPE_WIRED = 0;
            public static final int NET_TYPE_WIFI = 1;
            public static final int SETTING_SUCCESS = 0;
        }

        /***********************************************************************
         * 设备Wifi信息设置
         ************************************************************************/
        public static class WIFI_SET {
            public static final int SETTING_SUCCESS = 0;
        }

        /***********************************************************************
         * 设备前录开关设置
         ************************************************************************/
        public static class PRE_RECORD_SET {
            public static final int SETTING_SUCCESS = 0;
            /**
             * PRE_RECORD_SWITCH_OFF equals SETTING_SUCCESS (0), so know whether a value is a
             * switch state or a result before comparing it.
             */
            public static final int PRE_RECORD_SWITCH_ON = 1;
            public static final int PRE_RECORD_SWITCH_OFF = 0;
        }

        /***********************************************************************
         * 设备更新
         ************************************************************************/
        public static class DEVICE_UPDATE {
            /**
             * All six codes differ: -1, 54, 72, 1, 58 and 0. Note that HAVE_NEW_VERSION is 1 while
             * DO_UPDATE_SUCCESS is 0.
             */
            public static final int UNKNOWN = -1;
            public static final int IS_LATEST_VERSION = 54;//是目前的最新版本
            public static final int HAVE_NEW_IN_SD = 72;
            public static final int HAVE_NEW_VERSION = 1;//有新的版本哦
            public static final int OTHER_WAS_CHECKING = 58;//别人正在检查更新
            public static final int DO_UPDATE_SUCCESS = 0;//开始更新....
        }

        /***********************************************************************
         * SD卡格式化
         ************************************************************************/
        public static class SD_FORMAT {
            /**
             * SD card result codes run from 80 to 82, plus 103 when a recording is in progress.
             */
            public static final int SD_CARD_SUCCESS = 80;
            public static final int SD_CARD_FAIL = 81;
            public static final int SD_NO_EXIST = 82;
            public static final int BEING_VIDEO = 103;//正在录像
        }
    }

    public static class SettingConfig {
        public static final int SETTING_CLICK_TIME_DELAY = 0;
    }

    public static class LightState {

        /**
         * ON and OFF are 20 and 21, so they differ from the 0 and 1 codes used in the setting
         * groups above.
         */
        public static final int ON = 20;
        public static final int OFF = 21;
    }
}
