/*
 * Extends DeviceModel with six device slots and six scene slots, all null until a caller assigns
 * them. The constructor fills only the inherited type, name, mac and gateway fields.
 */
package com.SmartHome.zhongnan.model;

public class Key4Model extends DeviceModel {
    public int key4Id; //0 有模式群控关联信息 1 没有
    /**
     * The slots numbered 0 to 5 are independent fields; nothing in this class ties deviceModelN to
     * sceneModelN.
     */
    public DeviceModel deviceModel0;
    public DeviceModel deviceModel1;
    public DeviceModel deviceModel2;
    public DeviceModel deviceModel3;
    public DeviceModel deviceModel4;
    public DeviceModel deviceModel5;
    public BaseSceneModel sceneModel0;
    public BaseSceneModel sceneModel1;
    public BaseSceneModel sceneModel2;
    public BaseSceneModel sceneModel3;
    public BaseSceneModel sceneModel4;
    public BaseSceneModel sceneModel5;
    public Key4Model(String type, String name, String mac, GatewayModel gatewayModel) {
        this.type = type;
        this.name = name;
        this.mac = mac;
        this.gateway = gatewayModel;
    }
}
