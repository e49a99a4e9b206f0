/*
 * Maps device type codes from the gateway to icons and labels, sorts types into sensor, curtain
 * and key groups, and turns the gateway list reply into model objects. resolveGetGWDevResult
 * drives the main path. It empties the current family's gateways and room device lists, then
 * builds a typed model for each equipment entry. seperateLight splits two- and three-way switches
 * into one model per switch, and putDevice2Room places the results in rooms using saved
 * preferences and posts a refresh event. The class is a lazily created singleton whose other
 * fields are all final constants, so the state it changes lives in FamilyManager's current family
 * and in SPManager.
 */
package com.SmartHome.zhongnan.model.manager;

import android.content.Context;

import com.SmartHome.zhongnan.R;
import com.SmartHome.zhongnan.model.DeviceModel;
import com.SmartHome.zhongnan.model.EnergySocketDM;
import com.SmartHome.zhongnan.model.FamilyModel;
import com.SmartHome.zhongnan.model.GatewayModel;
import com.SmartHome.zhongnan.model.Key4Model;
import com.SmartHome.zhongnan.model.RoomModel;
import com.SmartHome.zhongnan.model.SensorDM;
import com.SmartHome.zhongnan.util.EventMessage;
import com.SmartHome.zhongnan.util.Manager.SPManager;
import com.SmartHome.zhongnan.util.Tools;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DeviceManager {

    /**
     * Private, so the only instance comes from getDeviceManager.
     */
    private DeviceManager() {
    }

    /**
     * Volatile, so a thread that reads a non-null value in the unlocked first check sees a fully
     * constructed instance.
     */
    private static volatile DeviceManager deviceManager;

    public static DeviceManager getDeviceManager() {
        // The outer check skips locking once the instance exists; the inner check, made under the
        // lock, stops two threads that both saw null from each creating an instance.
        if (null == deviceManager) {
            synchronized (DeviceManager.class) {
                if (null == deviceManager) {
                    deviceManager = new DeviceManager();
                }
            }
        }
        return deviceManager;
    }


    /**
     * Type codes, compared with the "type" string of each equipment entry; every switch and list
     * check in this class matches against these exact strings.
     */
    public static final String DOOR = "door";
    public static final String LIGHT_1 = "light_sw_1";
    public static final String LIGHT_2 = "light_sw_2";
    public static final String LIGHT_3 = "light_sw_3";
    public static final String POWER_SW = "power_sw";
    public static final String DOOR_LOCK = "door_lock_1";
    public static final String PIR = "pir";
    public static final String DOOR_ALERT = "door_value";

    public static final String SMOKE = "smoke";
    public static final String SMOKE_ALERT = "smoke_value";

    public static final String GAS = "gas";
    public static final String GAS_ALERT = "gas_value";

    public static final String WATER = "water";
    public static final String WATER_ALERT = "water_value";

    public static final String CURTAIN = "curtain";
    public static final String CURTAIN_STATUS_1 = "touch";
    public static final String CURTAIN_STATUS_2 = "touch_1";

    public static final String POSITION_CURTAIN = "position_curtain";

    public static final String SOS = "sos";//报警器
    public static final String SOS_VALUE = "alert";//报警

    public static final String SOUND_LIGHT = "sound_light";//声光报警
    public static final String SOUND_LIGHT_STATUS = "value";

    public static final String WIND_RAIN = "wind_rain";//风雨
    public static final String WIND_RAIN_VALUE = "alert";

    public static final String PIR_ALERT = "pir_value";
    /**
     * Status keys are not unique across devices: SOS_VALUE, WIND_RAIN_VALUE, DOOR_STATUS and
     * BROKEN_VALUE are all "alert", and SOUND_LIGHT_STATUS and ARM_STATUS are both "value", so a
     * key alone does not tell which device type it belongs to.
     */
    public static final String DOOR_STATUS = "alert";
    public static final String PIR_STATUS = "work_status";

    public static final String POWER_SW_STATUS = "power_switch";

    /**
     * LIGHT_1_STATUS and LIGHT_N_1_STATUS hold the same key, so a single switch and the first
     * switch of a multi-switch panel report under one name; the second and third switches use
     * suffixes 1 and 2.
     */
    public static final String LIGHT_1_STATUS = "switch";
    public static final String LIGHT_N_1_STATUS = "switch";
    public static final String LIGHT_N_2_STATUS = "switch_1";
    public static final String LIGHT_N_3_STATUS = "switch_2";

    public static final String DOOR_LOCK_STATUS = "lock";
    public static final String DOOR_LOCK_STATUS_TRAN = "tran";
    public static final String DOOR_LIGOU = "door_ligou";

    public static final String ENERGY_SOCKET = "energy_sw";
    public static final String ENERGY_SOCKET_STATUS = "relay";
    public static final String ENERGY_SOCKET_READ = "para_read";//抄表
    public static final String ENERGY_SOCKET_STATUS_AFTER_ON = "switch_attr";//开机默认状态
    public static final String ENERGY_SOCKET_ENABLE_KEY = "key_enable";//按键是否启用

    public static final String KEY4 = "key4";//四位随意贴
    public static final String KEY3 = "key3";//三位随意贴
    public static final String KEY1 = "key1";//一位随意贴
    public static final String KEY2 = "key2";//二位随意贴
    public static final String KEY6 = "key6";//六位随意贴

    public static final String BROKEN = "broken";
    public static final String BROKEN_VALUE = "alert";

    public static final String ARM = "arm";
    public static final String ARM_STATUS = "value";

    public static final String ONLINE_NAME = "network_status";

    public static final String LINKAGE_MODE = "linkage_mode";

    /**
     * Labels returned by getDevTypeName, one per type code; any other code gets the fallback label
     * written in that method.
     */
    private final String DOOR_NAME = "门磁感应";
    private final String WATER_NAME = "水位感应";
    private final String SMOKE_NAME = "烟雾感应";
    private final String GAS_NAME = "燃气感应";
    private final String PIR_NAME = "红外感应";
    private final String WIND_RAIN_NAME = "风雨感应器";
    private final String SOS_NAME = "报警器";
    private final String SOUND_LIGHT_NAME = "声光报警器";
    private final String BROKEN_NAME = "玻璃破碎感应器";
    private final String LIGHT_1_NAME = "一位开关";
    private final String LIGHT_2_NAME = "二位开关";
    private final String LIGHT_3_NAME = "三位开关";
    private final String POWER_SW_NAME = "智能插座";
    private final String DOOR_LOCK_NAME = "指纹门锁";
    private final String CURTAIN_NAME = "智能窗帘";
    private final String POSITION_CURTAIN_NAME = "智能窗帘电机";
    private final String ENERGY_SOCKET_NAME = "计量插座";
    private final String KEY4_NAME = "四位随意贴";
    private final String KEY3_NAME = "三位随意贴";
    private final String KEY1_NAME = "一位随意贴";
    private final String KEY2_NAME = "二位随意贴";
    private final String KEY6_NAME = "六位随意贴";
    private final String ARM_NAME = "机械臂";

    /**
     * A type counts as an alert sensor when it is one of the listed codes, such as "door", "sos" or
     * "sound_light"; a fragment such as "rain" or an empty string does not. A new alert type must be
     * appended here, or resolveGetGWDevResult builds it through another branch.
     */
    public boolean isAlertSensor(String type) {
        boolean result = false;
        String check = "door,water,smoke,gas,pir,sos,wind_rain,sound_light,broken";
        // Splitting yields nine whole codes and contains compares with equals, so a null type
        // gives false rather than an exception.
        result = Arrays.asList(check.split(",")).contains(type);
        return result;
    }

    /**
     * Same whole-code matching as isAlertSensor. Every dangerous type is also an alert sensor; door
     * and pir are alert sensors but not dangerous.
     */
    public boolean isDangerousSensor(String type) {
        boolean result;
        String check = "smoke,gas,water,wind_rain,sound_light,sos,broken";
        result = Arrays.asList(check.split(",")).contains(type);
        return result;
    }


    /**
     * True only for the two curtain codes; getDevSelector and getDevPicture give both the same
     * image, while getDevTypeName labels them differently.
     */
    public boolean isCurtain(String type) {
        boolean result;
        String check = "curtain,position_curtain";
        result = Arrays.asList(check.split(",")).contains(type);
        return result;
    }

    /**
     * Same whole-code matching, so the order of the codes in the string does not matter.
     */
    public boolean isKeyDevice(String type) {
        boolean result;
        String check = "key4,key3,key6,key1,key2";
        result = Arrays.asList(check.split(",")).contains(type);
        return result;
    }

    /**
     * Returns the resource id for a device's button. For toggling types, devValue 1 picks the on
     * selector and any other value, such as 0 or -1, picks the off one. lightIndex matters only
     * for light_sw_2 (0 to 1) and light_sw_3 (0 to 2); any other index there gives unknow.
     * Example: light_sw_3 with index 2 and value 0 gives selector_light3_3_off, while index 3
     * gives unknow. A null devType throws NullPointerException from the string switch.
     */
    public int getDevSelector(String devType, int devValue, int lightIndex) {
        int result;
        switch (devType) {
            case DOOR:
                // Both branches below overwrite this first assignment, so only devValue decides
                // the result.
                result = R.drawable.selector_door;
                if (devValue == 1) {
                    result = R.drawable.selector_door;
                } else {
                    result = R.drawable.selector_door_off;
                }
                break;
            case LIGHT_1:
                result = R.drawable.selector_light;
                if (devValue == 1) {
                    result = R.drawable.selector_light;
                } else {
                    result = R.drawable.selector_light_off;
                }
                break;
            case LIGHT_2:
                // lightIndex chooses which switch of the two-way panel is drawn, and devValue then
                // chooses that switch's on or off selector.
                if (lightIndex == 0) {
                    result = R.drawable.selector_light2_1;
                    if (devValue == 1) {
                        result = R.drawable.selector_light2_1;
                    } else {
                        result = R.drawable.selector_light2_1_off;
                    }
                } else if (lightIndex == 1) {
                    result = R.drawable.selector_light2_2;
                    if (devValue == 1) {
                        result = R.drawable.selector_light2_2;
                    } else {
                        result = R.drawable.selector_light2_2_off;
                    }
                } else {
                    result = R.mipmap.unknow;
                }
                break;
            case LIGHT_3:
                if (lightIndex == 0) {
                    result = R.drawable.selector_light3_1;
                    if (devValue == 1) {
                        result = R.drawable.selector_light3_1;
                    } else {
                        result = R.drawable.selector_light3_1_off;
                    }
                } else if (lightIndex == 1) {
                    result = R.drawable.selector_light3_2;
                    if (devValue == 1) {
                        result = R.drawable.selector_light3_2;
                    } else {
                        result = R.drawable.selector_light3_2_off;
                    }
                } else if (lightIndex == 2) {
                    result = R.drawable.selector_light3_3;
                    if (devValue == 1) {
                        result = R.drawable.selector_light3_3;
                    } else {
                        result = R.drawable.selector_light3_3_off;
                    }
                } else {
                    result = R.mipmap.unknow;
                }
                break;
            case POWER_SW:
                result = R.drawable.selector_socket;
                if (devValue == 1) {
                    result = R.drawable.selector_socket;
                } else {
                    result = R.drawable.selector_socket_off;
                }
                break;
            case DOOR_LOCK:
                result = R.drawable.selector_door_lock;
                if (devValue == 1) {
                    result = R.drawable.selector_door_lock;
                } else {
                    result = R.drawable.selector_door_lock_off;
                }
                break;
            // Smoke, gas and water ignore devValue and get one image whatever their state.
            case SMOKE:
                result = R.drawable.selector_smoke;
                break;
            case GAS:
                result = R.drawable.selector_gas;
                break;
            case WATER:
                result = R.drawable.selector_water;
                break;
            case PIR:
                result = R.drawable.selector_pir;
                if (devValue == 1) {
                    result = R.drawable.selector_pir;
                } else {
                    result = R.drawable.selector_pir_off;
                }
                break;
            // Both curtain codes share one selector and ignore devValue.
            case CURTAIN:
            case POSITION_CURTAIN:
                result = R.drawable.selector_curtain;
                break;
            case ENERGY_SOCKET:
                result = R.drawable.selector_energy_socket;
                if (devValue == 1) {
                    result = R.drawable.selector_energy_socket;
                } else {
                    result = R.drawable.selector_energy_socket_off;
                }
                break;
            // Key pads and the remaining alert types also ignore devValue, and they return mipmap
            // images rather than selector drawables.
            case KEY4:
                result = R.mipmap.key4;
                break;
            case SOUND_LIGHT:
                result = R.mipmap.light_sound_on;
                break;
            case WIND_RAIN:
                result = R.mipmap.wind_rain_on;
                break;
            case SOS:
                result = R.mipmap.sos_on;
                break;
            case KEY3:
                result = R.mipmap.key3_off;
                break;
            case KEY1:
                result = R.mipmap.key1;
                break;
            case KEY2:
                result = R.mipmap.key2;
                break;
            case KEY6:
                result = R.mipmap.key4;
                break;
            case ARM:
                result = devValue == 1 ? R.drawable.selector_arm_on : R.drawable.selector_arm_off;
                break;
            case BROKEN:
                result = R.mipmap.broken_on;
                break;
            // Any code not listed, including the empty string, falls back to unknow.
            default:
                result = R.mipmap.unknow;
        }
        return result;
    }

    /**
     * Mirrors getDevSelector case for case but returns plain mipmap ids instead of selectors,
     * using the same devValue and lightIndex rules. A new type needs a case here, in
     * getDevSelector and in getDevTypeName; otherwise it maps to unknow and the fallback label.
     */
    public int getDevPicture(String devType, int devValue, int lightIndex) {
        int result;
        switch (devType) {
            case DOOR:
                result = R.mipmap.door_on;
                if (devValue == 1) {
                    result = R.mipmap.door_on;
                } else {
                    result = R.mipmap.door_off;
                }
                break;
            case LIGHT_1:
                result = R.mipmap.light_on;
                if (devValue == 1) {
                    result = R.mipmap.light_on;
                } else {
                    result = R.mipmap.light_off;
                }
                break;
            case LIGHT_2:
                if (lightIndex == 0) {
                    result = R.mipmap.light2_1on;
                    if (devValue == 1) {
                        result = R.mipmap.light2_1on;
                    } else {
                        result = R.mipmap.light2_1off;
                    }
                } else if (lightIndex == 1) {
                    result = R.mipmap.light2_2on;
                    if (devValue == 1) {
                        result = R.mipmap.light2_2on;
                    } else {
                        result = R.mipmap.light2_2off;
                    }
                } else {
                    result = R.mipmap.unknow;
                }
                break;
            case LIGHT_3:
                if (lightIndex == 0) {
                    result = R.mipmap.light3_1on;
                    if (devValue == 1) {
                        result = R.mipmap.light3_1on;
                    } else {
                        result = R.mipmap.light3_1off;
                    }
                } else if (lightIndex == 1) {
                    result = R.mipmap.light3_2on;
                    if (devValue == 1) {
                        result = R.mipmap.light3_2on;
                    } else {
                        result = R.mipmap.light3_2off;
                    }
                } else if (lightIndex == 2) {
                    result = R.mipmap.light3_3on;
                    if (devValue == 1) {
                        result = R.mipmap.light3_3on;
                    } else {
                        result = R.mipmap.light3_3off;
                    }
                } else {
                    result = R.mipmap.unknow;
                }
                break;
            case POWER_SW:
                result = R.mipmap.socket_on;
                if (devValue == 1) {
                    result = R.mipmap.socket_on;
                } else {
                    result = R.mipmap.socket_off;
                }
                break;
            case DOOR_LOCK:
                result = R.mipmap.door_lock_on;
                if (devValue == 1) {
                    result = R.mipmap.door_lock_on;
                } else {
                    result = R.mipmap.door_lock_off;
                }
                break;
            case SMOKE:
                result = R.mipmap.smoke;
                break;
            case GAS:
                result = R.mipmap.gas;
                break;
            case WATER:
                result = R.mipmap.water;
                break;
            // pir maps to the ir_remote images: value 1 gives ir_remote_on, and any other value
            // gives ir_remote_off.
            case PIR:
                result = R.mipmap.ir_remote_on;
                if (devValue == 1) {
                    result = R.mipmap.ir_remote_on;
                } else {
                    result = R.mipmap.ir_remote_off;
                }
                break;
            case POSITION_CURTAIN:
                result = R.mipmap.curtain;
                break;
            case CURTAIN:
                result = R.mipmap.curtain;
                break;
            case ENERGY_SOCKET:
                result = R.mipmap.energy_sw;
                if (devValue == 1) {
                    result = R.mipmap.energy_sw;
                } else {
                    result = R.mipmap.energy_sw_off;
                }
                break;
            case KEY4:
                result = R.mipmap.key4;
                break;
            case SOUND_LIGHT:
                result = R.mipmap.light_sound_on;
                break;
            case WIND_RAIN:
                result = R.mipmap.wind_rain_on;
                break;
            case SOS:
                result = R.mipmap.sos_on;
                break;
            case KEY3:
                result = R.mipmap.key3_off;
                break;
            case KEY1:
                result = R.mipmap.key1;
                break;
            case KEY2:
                result = R.mipmap.key2;
                break;
            case KEY6:
                result = R.mipmap.key4;
                break;
            case ARM:
                result = devValue == 1 ? R.mipmap.arm_on : R.mipmap.arm_off;
                break;
            case BROKEN:
                result = R.mipmap.broken_on;
                break;
            default:
                result = R.mipmap.unknow;
        }
        return result;
    }

    /**
     * Looks up the label field for a code. Unknown codes get the fixed fallback label, and a null
     * code throws from the switch.
     */
    public String getDevTypeName(String devType) {
        String result;
        switch (devType) {
            case DOOR:
                result = DOOR_NAME;
                break;
            case LIGHT_1:
                result = LIGHT_1_NAME;
                break;
            case LIGHT_2:
                result = LIGHT_2_NAME;
                break;
            case LIGHT_3:
                result = LIGHT_3_NAME;
                break;
            case POWER_SW:
                result = POWER_SW_NAME;
                break;
            case DOOR_LOCK:
                result = DOOR_LOCK_NAME;
                break;
            case SMOKE:
                result = SMOKE_NAME;
                break;
            case GAS:
                result = GAS_NAME;
                break;
            case WATER:
                result = WATER_NAME;
                break;
            case PIR:
                result = PIR_NAME;
                break;
            case CURTAIN:
                result = CURTAIN_NAME;
                break;
            case POSITION_CURTAIN:
                result = POSITION_CURTAIN_NAME;
                break;
            case ENERGY_SOCKET:
                result = ENERGY_SOCKET_NAME;
                break;
            case KEY4:
                result = KEY4_NAME;
                break;
            case SOUND_LIGHT:
                result = SOUND_LIGHT_NAME;
                break;
            case WIND_RAIN:
                result = WIND_RAIN_NAME;
                break;
            case SOS:
                result = SOS_NAME;
                break;
            case KEY3:
                result = KEY3_NAME;
                break;
            case KEY1:
                result = KEY1_NAME;
                break;
            case KEY2:
                result = KEY2_NAME;
                break;
            case KEY6:
                result = KEY6_NAME;
                break;
            case ARM:
                result = ARM_NAME;
                break;
            case BROKEN:
                result = BROKEN_NAME;
                break;
            default:
                result = "未知设备";
        }
        return result;
    }

    /**
     * Turns one device into the list that the rest of the code stores. Any type other than
     * light_sw_2 or light_sw_3 comes back as the same object in a one-element list. A multi-switch
     * light becomes one new model per switch; these share mac, type, gateway, room and pass, and
     * each has its own name and lightIndex. Example: light_sw_3 named "Hall,Bed,Bath" yields three
     * models named Hall, Bed and Bath with indexes 0, 1 and 2. devModel.type must be non-null.
     */
    public List<DeviceModel> seperateLight(DeviceModel devModel) {
        List<DeviceModel> list = new ArrayList<>();
        if (!devModel.type.equals(LIGHT_2) && !devModel.type.equals(LIGHT_3)) {
            list.add(devModel);
        } else {
            // getLightName sizes its array to the switch count of the type, so the indexes read
            // below line up with it.
            String[] arr = getLightName(devModel);
            if (devModel.type.equals(LIGHT_2)) {
                DeviceModel deviceModel1 = new DeviceModel(devModel.mac, arr[0],
                        devModel.type, 0, devModel.gateway, devModel.room, devModel.pass);
                DeviceModel deviceModel2 = new DeviceModel(devModel.mac, arr[1],
                        devModel.type, 1, devModel.gateway, devModel.room, devModel.pass);
                list.add(deviceModel1);
                list.add(deviceModel2);
            } else if (devModel.type.equals(LIGHT_3)) {
                DeviceModel deviceModel1 = new DeviceModel(devModel.mac, arr[0],
                        devModel.type, 0, devModel.gateway, devModel.room, devModel.pass);
                DeviceModel deviceModel2 = new DeviceModel(devModel.mac, arr[1],
                        devModel.type, 1, devModel.gateway, devModel.room, devModel.pass);
                DeviceModel deviceModel3 = new DeviceModel(devModel.mac, arr[2],
                        devModel.type, 2, devModel.gateway, devModel.room, devModel.pass);
                list.add(deviceModel1);
                list.add(deviceModel2);
                list.add(deviceModel3);
            }
        }
        return list;
    }

    /**
     * Splits the stored comma-joined name into one name per switch. The split is used only when
     * getStrAppearTimes reports 1 for "," on light_sw_2, or 2 on light_sw_3; otherwise every
     * switch gets a numbered placeholder. Example: "A,B" on light_sw_2 gives A and B, while "A" or
     * "A,B,C" gives the placeholders. For any other type the two-element array is returned holding
     * nulls.
     */
    private String[] getLightName(DeviceModel devModel) {
        String[] arr = new String[2];
        Tools tools = new Tools();
        if (devModel.type.equals(LIGHT_2)) {
            int n = tools.getStrAppearTimes(devModel.name, ",");
            if (n == 1) {
                // keep trailing empty names so there is one entry per switch
                arr = devModel.name.split(",", -1);
            } else {
                arr[0] = "未命名1";
                arr[1] = "未命名2";
            }
        } else if (devModel.type.equals(LIGHT_3)) {
            // Resized first, so the placeholder branch has three slots.
            arr = new String[3];
            int n = tools.getStrAppearTimes(devModel.name, ",");
            if (n == 2) {
                arr = devModel.name.split(",", -1);
            } else {
                arr[0] = "未命名1";
                arr[1] = "未命名2";
                arr[2] = "未命名3";
            }
        }
        return arr;
    }

    public void resolveGetGWDevResult(Context context, JSONObject data) throws JSONException {
        new Tools();
        // A missing gateway_list, or a missing id, name, uuid, equipment, type, name or mac key,
        // throws JSONException out of this method.
        JSONArray gwArr = data.getJSONArray("gateway_list");
        FamilyModel currentFamily = FamilyManager.getFamilyManager().getCurrentFamily();
        // Gateways and room device lists are emptied before parsing, so the reply replaces the old
        // contents rather than merging with them. If parsing throws later, the family keeps only
        // what was added up to that point.
        if (currentFamily != null) {
            currentFamily.gateways.clear();
            for (RoomModel roomModel : currentFamily.rooms) {
                roomModel.devices.clear();
            }
        }
        for (int i = 0; i < gwArr.length(); i++) {
            JSONObject gwInfo = (JSONObject) gwArr.get(i);
            GatewayModel gateway = new GatewayModel(
                    gwInfo.getInt("id"),
                    gwInfo.getString("name"),
                    gwInfo.getString("uuid")
            );
            JSONArray devArr = gwInfo.getJSONArray("equipment");
            for (int j = 0; j < devArr.length(); j++) {
                JSONObject devInfo = devArr.getJSONObject(j);
                String type = devInfo.getString("type");
                String name = devInfo.getString("name");
                String mac = devInfo.getString("mac");
                DeviceModel deviceModel;
                // Order matters. Alert sensor codes become SensorDM, energy_sw becomes
                // EnergySocketDM, and key codes become Key4Model. Only the remaining types read
                // the "pass" key, so a sensor entry without pass still parses, while a light entry
                // without it throws.
                if (isAlertSensor(type)) {
                    deviceModel = new SensorDM(type, name, mac, gateway);
                } else if (DeviceManager.ENERGY_SOCKET.equals(type)) {
                    deviceModel = new EnergySocketDM(type, name, mac, gateway);
                } else if (isKeyDevice(type)) {
                    deviceModel = new Key4Model(type, name, mac, gateway);
                } else {
                    deviceModel = new DeviceModel(type, name, mac, gateway, devInfo.getString("pass"));
                }

                // Dangerous sensors and door start with value 1, which makes getDevSelector and
                // getDevPicture pick the door's on image; the dangerous types' images do not
                // depend on value.
                if (isDangerousSensor(deviceModel.type) || deviceModel.type.equals(DeviceManager.DOOR)) {
                    deviceModel.value = 1;
                }
                // Split before storing, so the gateway and the rooms hold one entry per switch of
                // a multi-switch light.
                List<DeviceModel> list = seperateLight(deviceModel);

                gateway.devices.addAll(list);
                // Rooms are filled only when a current family exists; putDevice2Room reads the
                // family again and relies on this check.
                if (currentFamily != null) {
                    putDevice2Room(context, list);
                }
            }
            // A gateway joins the family only after all its devices have parsed. An exception on
            // one device therefore leaves that gateway out, even though its earlier devices were
            // already put into rooms.
            if (currentFamily != null) {
                currentFamily.gateways.add(gateway);
            }
        }
    }

    /**
     * Places each model in a room of the current family, using the room id and position saved per
     * mac and lightIndex, then posts one refresh event for the whole list. Ids -1 and -2 send the
     * device to the first room without saving anything. A saved id with no matching room sends it
     * to the first room and saves that room's id. If the family has no rooms, the device is left
     * without a room.
     */
    private void putDevice2Room(Context context, List<DeviceModel> list) {
        List<DeviceModel> defaultRoomList = new ArrayList<>();
        for (DeviceModel device : list) {
            // break, not continue, so the loop stops at the first key device. Lists from
            // seperateLight hold a single model for non-light types, so a key device is never
            // placed in a room, though the event below is still posted.
            if (isKeyDevice(device.type)) {
                break;
            }
            int roomId = SPManager.getSPManager().getDeviceRoomId(context, device.mac, device.lightIndex);
            // The position is read with the saved room id, before any fallback below changes the
            // room.
            device.setDevPosition(
                    SPManager.getSPManager().getDeviceRoomPosition(context, device.mac, device.lightIndex, roomId));
            if (roomId == -1 || roomId == -2) {
                if (FamilyManager.getFamilyManager().getCurrentFamily().rooms.size() > 0) {
                    RoomModel room = FamilyManager.getFamilyManager().getCurrentFamily().rooms.get(0);
                    room.devices.add(device);
                    device.room = room;
                    defaultRoomList.add(device);
                }
                continue;
            }
            // A saved id that matches no room in the current family gives null here and takes the
            // fallback below.
            RoomModel room = FamilyManager.getFamilyManager().getCurrentFamily().getRoom(roomId);
            if (room == null) {
                if (FamilyManager.getFamilyManager().getCurrentFamily().rooms.size() > 0) {
                    room = FamilyManager.getFamilyManager().getCurrentFamily().rooms.get(0);
                    room.devices.add(device);
                    device.room = room;
                    SPManager.getSPManager().setDeviceRoomId(context, device.mac, device.lightIndex, room.id);
                    defaultRoomList.add(device);
                }
                continue;
            }
            // Only when addDev returns false is the device appended here and its room id saved;
            // when it returns true, nothing more is done in this method.
            if (!room.addDev(device)) {
                room.devices.add(device);
                device.room = room;
                SPManager.getSPManager().setDeviceRoomId(context, device.mac, device.lightIndex, room.id);
            }
        }
        // Posted once per call, which during resolveGetGWDevResult means once per equipment entry,
        // even when nothing was placed.
        EventBus.getDefault().post(new EventMessage("com.SmartHome.zhongnanREFRESH_PANO"));
    }

    /**
     * Allows every type except alert sensors, key devices and door_lock_1; for example light_sw_2
     * and curtain pass, while pir and key3 do not. A null type passes, because each check returns
     * false for null.
     */
    public boolean isAvailableForCombo(String type) {
        return !isAlertSensor(type) && !isKeyDevice(type) && !DOOR_LOCK.equals(type);
    }

    /**
     * Allows alert sensors and single-switch types but rejects light_sw_2, light_sw_3 and keys;
     * for example pir and door_lock_1 pass. Its exclusions differ from isAvailableForCombo, so a
     * type can qualify for one and not the other.
     */
    public boolean isAvailableForCondition(String type) {
        return !LIGHT_2.equals(type) && !LIGHT_3.equals(type) && !isKeyDevice(type);
    }
}
