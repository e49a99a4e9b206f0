/*
 * Rebuilds the current widget family's gateway and device lists from a gateway-list JSON reply.
 * resolveGetGWDevResult empties the family held by WidgetFamilyManager, then walks each gateway
 * and its equipment. For each piece of equipment it picks a device model class by type, presets
 * some sensor values, and splits multi-gang light switches into one entry per channel. Each
 * resulting device object goes into both its gateway's devices and the family's allDevices, so the
 * two lists share the same instances. WidgetFamilyManager must already hold at least one family
 * before this runs.
 */
package com.SmartHome.zhongnan.model.manager;

import com.SmartHome.zhongnan.model.DeviceModel;
import com.SmartHome.zhongnan.model.EnergySocketDM;
import com.SmartHome.zhongnan.model.GatewayModel;
import com.SmartHome.zhongnan.model.SensorDM;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class WidgetDeviceManager {

    /**
     * Created lazily by the double-checked getter below; volatile so other threads see the fully
     * built instance.
     */
    public static volatile WidgetDeviceManager widgetDeviceManager;

    private WidgetDeviceManager() {

    }

    public static WidgetDeviceManager getWidgetDeviceManager() {
        if (widgetDeviceManager == null) {
            synchronized (WidgetDeviceManager.class) {
                if (widgetDeviceManager == null) {
                    widgetDeviceManager = new WidgetDeviceManager();
                }
            }
        }
        return widgetDeviceManager;
    }

    public void resolveGetGWDevResult(JSONObject data) throws Exception {
        JSONArray gatewayList = data.getJSONArray("gateway_list");
        // Gateways, devices, scenes and freeYK are emptied first so a repeated reply replaces
        // rather than appends. Later steps call getWidgetCurrentFamily again, which picks the
        // first family when none is set and throws if the family list is empty.
        if (WidgetFamilyManager.getWidgetFamilyManager().getWidgetCurrentFamily() != null) {
            WidgetFamilyManager.getWidgetFamilyManager().getWidgetCurrentFamily().gateways.clear();
            WidgetFamilyManager.getWidgetFamilyManager().getWidgetCurrentFamily().allDevices.clear();

            WidgetFamilyManager.getWidgetFamilyManager().getWidgetCurrentFamily().scenes.clear();

            WidgetFamilyManager.getWidgetFamilyManager().getWidgetCurrentFamily().freeYK.clear();
        }
       //存设备
        for (int i = 0; i < gatewayList.length(); ++i) {
            JSONObject gatewayJSONObject = (JSONObject) gatewayList.get(i);
            int id = gatewayJSONObject.getInt("id");
            String name = gatewayJSONObject.getString("name");
            String uuid = gatewayJSONObject.getString("uuid");
            GatewayModel gatewayModel = new GatewayModel(id, name, uuid);

            JSONArray equipmentList = gatewayJSONObject.getJSONArray("equipment");
            for (int j = 0; j < equipmentList.length(); ++j) {

                JSONObject equipmentJSONObject = equipmentList.getJSONObject(j);
                String equipmentType = equipmentJSONObject.getString("type");
                String equipmentName = equipmentJSONObject.getString("name");
                String equipmentMac = equipmentJSONObject.getString("mac");

                DeviceModel deviceModel;
                // Alert sensors and energy_sw get their own subclasses; every other type falls
                // through to the plain model, the only branch that reads the pass key, so a
                // missing pass there throws JSONException.
                if (isAlertSensor(equipmentType)) {
                    deviceModel = new SensorDM(equipmentType, equipmentName, equipmentMac, gatewayModel);
                } else if ("energy_sw".equals(equipmentType)) {
                    deviceModel = new EnergySocketDM(equipmentType, equipmentName, equipmentMac, gatewayModel);

                } else {
                    String pass = equipmentJSONObject.getString("pass");
                    deviceModel = new DeviceModel(equipmentType, equipmentName, equipmentMac, gatewayModel, pass);
                }
                // smoke, gas, water and door start with value 1; pir is an alert sensor but keeps
                // whatever value its constructor gave it.
                if (isDangerousSensor(deviceModel.type) || deviceModel.type.equals("door")) {
                    deviceModel.value = 1;
                }

                List<DeviceModel> personList = seperateLight(deviceModel);

                WidgetFamilyManager.getWidgetFamilyManager().getWidgetCurrentFamily().allDevices.addAll(personList);

                gatewayModel.devices.addAll(personList);

            }
            // The gateway is appended only after all its equipment is parsed, so an exception
            // midway leaves the family with the devices already added but without this gateway.
            WidgetFamilyManager.getWidgetFamilyManager().getWidgetCurrentFamily().gateways.add(gatewayModel);
        }

    }

    private boolean isAlertSensor(String equipmentType) {
        // Only an exact sensor type name counts as a match.
        if ("door".equals(equipmentType) || "water".equals(equipmentType) || "smoke".equals(equipmentType)
                || "gas".equals(equipmentType) || "pir".equals(equipmentType))
            return true;
        else
            return false;
    }

    private boolean isDangerousSensor(String type) {
        if ("smoke".equals(type) || "gas".equals(type) || "water".equals(type))
            return true;
        else
            return false;
    }

    /**
     * Returns the model unchanged, or, for light_sw_2 and light_sw_3, two or three new models that
     * reuse the switch's mac, type, gateway, room and pass, each with one part of the comma-split
     * name and its position 0, 1 or 2.
     */
    private List<DeviceModel> seperateLight(DeviceModel model) {
        List<DeviceModel> devices = new ArrayList<>();

        if (!model.type.equals("light_sw_2") && !model.type.equals("light_sw_3")) {
            devices.add(model);
        } else {
            String[] lightName = getLightName(model);
            DeviceModel subDevice;
            if (model.type.equals("light_sw_2")) {
                subDevice = new DeviceModel(model.mac, lightName[0], model.type, 0, model.gateway, model.room, model.pass);
                devices.add(subDevice);
                subDevice = new DeviceModel(model.mac, lightName[1], model.type, 1, model.gateway, model.room, model.pass);
                devices.add(subDevice);

            } else if (model.type.equals("light_sw_3")) {
                subDevice = new DeviceModel(model.mac, lightName[0], model.type, 0, model.gateway, model.room, model.pass);
                devices.add(subDevice);
                subDevice = new DeviceModel(model.mac, lightName[1], model.type, 1, model.gateway, model.room, model.pass);
                devices.add(subDevice);
                subDevice = new DeviceModel(model.mac, lightName[2], model.type, 2, model.gateway, model.room, model.pass);
                devices.add(subDevice);
            }
        }

        return devices;
    }

    /**
     * Splits on the first and last comma: light_sw_2 named "A,B" gives {"A","B"}, and light_sw_3
     * named "A,B,C,D" gives {"A","B,C","D"}. A name with no comma makes substring throw
     * StringIndexOutOfBoundsException; other types get an empty array.
     */
    private String[] getLightName(DeviceModel model) {
        String originName = model.name;
        String[] lightName = new String[]{};
        if (model.type.equals("light_sw_2")) {
            String name1 = originName.substring(0, originName.indexOf(","));
            String name2 = originName.substring(originName.indexOf(",") + 1);
            lightName = new String[]{name1, name2};
        } else if (model.type.equals("light_sw_3")) {
            String name1 = originName.substring(0, originName.indexOf(","));
            String name2 = originName.substring(originName.indexOf(",") + 1, originName.lastIndexOf(","));
            String name3 = originName.substring(originName.lastIndexOf(",") + 1);
            lightName = new String[]{name1, name2, name3};
        }
        return lightName;
    }

}
