/*
 * Process-wide singleton that holds the current mesh address, the selected Bluetooth device and
 * the mesh device list for other code to share, and converts between colors and packed ARGB ints.
 * The name table and value table are zipped into LightSpeekModel entries on demand, and getRGB
 * searches those entries by name. getColor darkens a color toward black by a 0–100 brightness
 * value.
 */
package com.SmartHome.zhongnan.util.Manager;

import android.graphics.Color;
import android.util.SparseArray;

import com.SmartHome.zhongnan.model.BluetoothDeviceModel;
import com.SmartHome.zhongnan.model.LightSpeekModel;
import com.antheroiot.mesh.MeshDevice;

import java.util.ArrayList;
import java.util.List;

/**
 * Mesh灯的管理类
 */
public class LightManager {
    private int MeshAddress;
    private int GroupId;
    private List<LightSpeekModel> speeklist;
    private BluetoothDeviceModel currentdevice;
    private SparseArray<MeshDevice> device;
    /**
     * Color names. Entry i pairs with colorValue[i], so both arrays must keep the same order, and
     * colorValue needs at least as many entries as this array.
     */
    private String[] color={
            "深粉色",
            "红色",
            "紫罗兰色",
            "紫色",
            "蓝色",
            "深蓝色",
            "淡蓝色",
            "青色",
            "深青色",
            "绿色",
            "深绿色",
            "深红色",
            "棕色",
            "白色",
            "灰色",
            "黑色"
    };
    private int[] colorValue={
            -60269,
            -65536,
            -1146130,
            -8388480,
            -16776961,
            -16777077,
            -7876870,
            -16711681,
            -16741493,
            -16744448,
            -16751616,
            -7667712,
            -5952982,
            -1,
            -8355712,
            -16777216
    };

    private static volatile LightManager lightManager;

    /**
     * Double-checked locking: the volatile field makes the instance built inside the lock visible
     * to threads that take the unlocked fast path.
     */
    public static LightManager getLightManager(){
        if (lightManager == null) {
            synchronized (LightManager.class) {
                if (lightManager == null) {
                    lightManager = new LightManager();
                }
            }
        }
        return lightManager;
    }

    //保存设备列表
    public void setMeshDeviceList(SparseArray<MeshDevice> device){
        // Keeps the caller's SparseArray reference, so later changes the caller makes to it show
        // through getMeshDeviceList.
        this.device=device;
    }

    public SparseArray<MeshDevice> getMeshDeviceList(){
        return this.device;
    }

    public int getMeshAddress() {
        return MeshAddress;
    }

    public BluetoothDeviceModel getCurrentdevice() {
        return currentdevice;
    }

    public void setCurrentdevice(BluetoothDeviceModel currentdevice) {
        this.currentdevice = currentdevice;
    }

    public void setMeshAddress(int meshAddress) {
        MeshAddress = meshAddress;
    }

    public void setGroupId(int groupId) {
        GroupId = groupId;
    }

    //根据value来改变颜色的深浅显示，hsb中的b
    public int getColor(int color,float value){
        // Turns brightness into a blend fraction toward black: 100 gives 0 (color unchanged) and 0
        // gives 1 (pure black). Channels stay within 0–255 only while value lies in 0–100.
        value=(100.0f-value)/100.0f;
        int r1 = Color.red(color);
        int b1 = Color.blue(color);
        int g1 = Color.green(color);
        int r2 = Color.red(Color.BLACK);
        int b2 = Color.blue(Color.BLACK);
        // Linear blend with +0.5 rounding before truncation. For example, red 200 at value 50
        // gives 200 + (0 - 200) * 0.5 + 0.5 = 100.5, which becomes 100. Alpha is forced to 255.
        int r = (int) (r1 + (r2 - r1) * value + 0.5);
        int g = (int) (g1 + (Color.green(Color.BLACK) - g1) * value + 0.5);
        int b = (int) (b1 + (b2 - b1) * value + 0.5);
        return Color.argb(255, r, g, b);
    }

    //创建颜色表
    public List<LightSpeekModel> CreatList(){
        // Builds a fresh list and replaces the cached one on every call.
        speeklist=new ArrayList<>();
        for (int i=0;i<color.length;i++){
            speeklist.add(new LightSpeekModel(color[i],colorValue[i]));
        }
        return speeklist;
    }


    public int getRGB(String color){
        if (color==null){
            return 0;
        }
        // Builds the table lazily the first time it is needed.
        if (speeklist==null||speeklist.size()<=0){
            CreatList();
        }
        int RGB=0;
        // Scans the whole list with no early exit, so the last matching name wins. An unknown name
        // leaves RGB at 0, which is the same as the null case.
        for (LightSpeekModel model: speeklist){
            if (color.equals(model.getColor())){
                RGB= model.getColorvalue();
            }
        }
        return RGB;
    }


    public int getGroupId() {
        // Returns the constant 0xffff; the GroupId field written by setGroupId is not read here.
        return 0xffff;
    }
}
