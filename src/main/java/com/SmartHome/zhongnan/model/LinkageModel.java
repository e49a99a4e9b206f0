/*
 * Represents a linkage rule: a time window and days, a condition device with the value or curtain
 * state that triggers it, and the scenes it runs. The two argument-taking constructors resolve the
 * condition device by mac, and the JSON one also resolves scenes by id, against the current family
 * held by FamilyManager. That family and its gateways, devices and scenes must therefore be loaded
 * before construction. The JSON constructor also reads the trigger value from a key chosen by the
 * device type.
 */
package com.SmartHome.zhongnan.model;

import com.SmartHome.zhongnan.model.manager.DeviceManager;
import com.SmartHome.zhongnan.model.manager.FamilyManager;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LinkageModel implements Serializable {
    public int linkage_id;
    public String linkage_name;
    public String start_time;
    public String end_time;
    public String linkage_day;
    public int is_allday;
    public DeviceModel deviceModel;
    public int dev_value;
    public int dev_touch;
    /**
     * Starts empty and only the JSON constructor fills it; entries stay unique because each is
     * added only when contains() does not already find it.
     */
    public List<BaseSceneModel> sceneModelList = new ArrayList<>();
    public GatewayModel gatewayModel;
    public DeviceModel conditionDev;//条件设备 任意一下变化
    public int condition_value;//条件设备的值
    public int condition_touch;//条件设备的窗帘开闭状态
    public String uuid;

    public LinkageModel() {

    }
    /**
     * Copies the scalar fields and looks up conditionDev, but does not parse the conditions
     * string, so condition_value and condition_touch stay 0 and sceneModelList stays empty.
     */
    public LinkageModel(int linkage_id, String linkage_name, String start_time,
                        String end_time, String linkage_day, String uuid, String mac, String conditions) {
        this.linkage_id=linkage_id;
        this.linkage_name=linkage_name;
        this.start_time=start_time;
        this.end_time=end_time;
        this.linkage_day=linkage_day;
        this.uuid = uuid;
        // Scans every device of every gateway without stopping, so when several devices share the
        // mac the last one found wins; when none matches, conditionDev stays null.
        for (GatewayModel gatewayModel : FamilyManager.getFamilyManager().getCurrentFamily().gateways
                ) {
            for (DeviceModel deviceModel : gatewayModel.devices) {
                if (deviceModel.mac.equals(mac)) {
                    conditionDev = deviceModel;
                }
            }

        }
    }

    /**
     * Collects the scenes whose ids appear in actions, then finds the condition device by mac and
     * reads its trigger value from the first element of conditiond's condition_dev array.
     */
    public LinkageModel(int linkage_id, String linkage_name, String start_time, String end_time, String linkage_day,
                        JSONArray actions, String uuid, String mac, JSONObject conditiond)
    {
        this.linkage_id = linkage_id;
        this.linkage_name = linkage_name;
        this.start_time = start_time;
        this.end_time = end_time;
        this.linkage_day = linkage_day;
        for (SceneModel sceneModel : FamilyManager.getFamilyManager().getCurrentFamily().scenes) {
            for (BaseSceneModel baseSceneModel:sceneModel.listBase) {
                for (int i = 0; i < actions.length(); i++) {
                    try {
                        // Each action must be an Integer: the cast throws ClassCastException
                        // otherwise, which this catch for JSONException does not handle. An id
                        // that appears twice in actions is still added only once because of the
                        // contains check.
                        if (baseSceneModel.id == (int) actions.get(i)&&!sceneModelList.contains(baseSceneModel)) {
                            sceneModelList.add(baseSceneModel);
                        }


                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }
            }

        }
        // The break below leaves only the device loop, so the scan goes on through later gateways,
        // and a match there overwrites conditionDev and any value already read.
        for (GatewayModel gatewayModel : FamilyManager.getFamilyManager().getCurrentFamily().gateways
                ) {
            for (DeviceModel deviceModel : gatewayModel.devices) {

                if (deviceModel.mac.equals(mac)) {

                    conditionDev = deviceModel;
                    try {
                        String type = conditionDev.type;
                        // A missing condition_dev array, an empty array or a missing key throws
                        // and is caught below, leaving conditionDev set but its values at 0.
                        JSONObject object = conditiond.getJSONArray("condition_dev").getJSONObject(0);
                        if (type.equals("light_sw_1")) {
                            condition_value = object.getInt("switch");
                        } else if (type.equals("light_sw_2") || type.equals("light_sw_3")){
                            if (object.has("switch") && conditionDev.lightIndex == 0) {
                                condition_value = object.getInt("switch");
                            } else if (object.has("switch_1") && conditionDev.lightIndex == 1) {
                                condition_value = object.getInt("switch_1");
                            } else if (object.has("switch_2") && conditionDev.lightIndex == 2) {
                                condition_value = object.getInt("switch_2");
                            }
                        } else if (type.equals("power_sw")) {
                            condition_value = object.getInt("power_switch");
                        } else if (type.equals("door_lock_1")) {
                            condition_value = object.getInt("door_value");
                        } else if (DeviceManager.getDeviceManager().isCurtain(type)) {
                            int touch = object.getInt("touch");
                            int touch_1 = object.getInt("touch_1");
                            if (touch == 1 && touch_1 == 0) {
                                condition_touch = 1;
                            } else if (touch == 0 && touch_1 == 1){
                                condition_touch = 0;
                            }
                        } else if (type.equals("energy_sw")) {
                            condition_value = object.getInt("relay");
                        } else if (type.equals("pir")) {
                            condition_value = object.getInt("pir_value");
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // only the first device of this gateway with the matching mac is taken
                    break;

                }

            }

        }
        this.uuid = uuid;
    }
    public int getCondition_touch() {
        return condition_touch;
    }

    public void setCondition_touch(int condition_touch) {
        this.condition_touch = condition_touch;
    }

    public int getDev_touch() {
        return dev_touch;
    }

    public void setDev_touch(int dev_touch) {
        this.dev_touch = dev_touch;
    }

    public int getIs_allday() {
        return is_allday;
    }

    public void setIs_allday(int is_allday) {
        this.is_allday = is_allday;
    }

    public int getLinkage_id() {
        return linkage_id;
    }

    public void setLinkage_id(int linkage_id) {
        this.linkage_id = linkage_id;
    }

    public String getLinkage_name() {
        return linkage_name;
    }

    public void setLinkage_name(String linkage_name) {
        this.linkage_name = linkage_name;
    }

    public String getStart_time() {
        return start_time;
    }

    public void setStart_time(String start_time) {
        this.start_time = start_time;
    }

    public String getEnd_time() {
        return end_time;
    }

    public void setEnd_time(String end_time) {
        this.end_time = end_time;
    }

    public String getLinkage_day() {
        return linkage_day;
    }

    public void setLinkage_day(String linkage_day) {
        this.linkage_day = linkage_day;
    }

    public DeviceModel getConditionDev() {
        return conditionDev;
    }

    public void setConditionDev(DeviceModel conditionDev) {
        this.conditionDev = conditionDev;
    }

    public DeviceModel getDeviceModel() {
        return deviceModel;
    }

    public void setDeviceModel(DeviceModel deviceModel) {
        this.deviceModel = deviceModel;
    }
}
