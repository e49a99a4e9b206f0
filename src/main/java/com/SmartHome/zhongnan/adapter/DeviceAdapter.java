/*
 * Merges three device lists into one grid list and renders each entry as an icon cell: non-key
 * DeviceModel entries first, then YKModel remotes, then WifiDeviceModel devices. Before merging,
 * checkData resets any stored positions that clash to -1. After merging, sortData swaps items into
 * their stored positions, repeating whole passes until one pass makes no swap. listDevice is the
 * shown, reorderable list, while sparelistDevice keeps the merged order from before sorting so
 * restoreItem can undo both sorting and moveItem drags. Setters that call notifyDataSetChanged
 * redraw at once; the others take effect on the next refresh.
 */
package com.SmartHome.zhongnan.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.SmartHome.zhongnan.MyApp;
import com.SmartHome.zhongnan.R;
import com.SmartHome.zhongnan.model.DeviceModel;
import com.SmartHome.zhongnan.model.SensorDM;
import com.SmartHome.zhongnan.model.WifiDeviceModel;
import com.SmartHome.zhongnan.model.YKModel;
import com.SmartHome.zhongnan.model.manager.DeviceManager;
import com.SmartHome.zhongnan.model.manager.WifiDeviceManager;
import com.SmartHome.zhongnan.model.manager.YKManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class DeviceAdapter extends BaseAdapter {
    private final String TAG = "JSHouse";
    private Context context;
    private boolean isDeleting;
    //显示网络状况
    private boolean showNetStatus;
    //显示添加按钮
    private boolean showBtnAdd;
    //显示告警
    private boolean showAlert;
    //使用selector图片
    private boolean useSelector;

    /**
     * Items shown by the grid, in display order; getView draws DeviceModel, YKModel and
     * WifiDeviceModel entries and turns any other object into the add button.
     */
    private List<Object> listDevice = new ArrayList<>();
    /**
     * Same merged items in the order they were added, before sorting; sortData and moveItem never
     * touch it, so restoreItem can copy it back.
     */
    private List<Object> sparelistDevice = new ArrayList<>();
    /**
     * Loop flag shared by the constructor, setData and sortData: sortData sets it true after a
     * pass with no swap, and setData resets it to false before sorting again.
     */
    private boolean isFinsh = false;

    public DeviceAdapter(List<DeviceModel> listdevicem, List<YKModel> listykm, List<WifiDeviceModel> listWifiDeviceModel) {
        context = MyApp.app;
        // Clashing stored positions are reset to -1 first, so those items keep their merged order
        // instead of being swapped against each other.
        checkData(listdevicem, listykm, listWifiDeviceModel);
        for (DeviceModel deviceModel : listdevicem) {
            // Key devices are left out of both lists, although checkData has already compared
            // their positions with the rest.
            if (!DeviceManager.getDeviceManager().isKeyDevice(deviceModel.getType())) {
                listDevice.add(deviceModel);
                sparelistDevice.add(deviceModel);
            }
        }
        for (YKModel yk : listykm) {
            listDevice.add(yk);
            sparelistDevice.add(yk);
        }
        for (WifiDeviceModel wi : listWifiDeviceModel) {
            listDevice.add(wi);
            sparelistDevice.add(wi);
        }
        // sortData does one pass per call; passes repeat until a whole pass finds every positioned
        // item already at its index.
        while (!isFinsh) {
            sortData();
        }
    }

    public List<Object> getData() {
        return listDevice;
    }

    @Override
    public Object getItem(int i) {
        return listDevice.get(i);
    }

    @Override
    public long getItemId(int i) {
        // Ids are just the 1-based position, so they follow the cell's place, not the item in it.
        return i + 1;
    }

    @Override
    public int getCount() {
        return listDevice.size();
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ViewHolder holder;
        // Views are recycled through the ViewHolder tag, so every branch below sets each child's
        // visibility again instead of relying on the inflated defaults.
        if (view == null) {
            holder = new ViewHolder();
            view = LayoutInflater.from(context).inflate(R.layout.gv_devices_item, viewGroup, false);
            holder.ivDelete = (ImageView) view.findViewById(R.id.ivDelete);
            holder.ivDevice = (ImageView) view.findViewById(R.id.ivDevice);
            holder.ivOffline = (ImageView) view.findViewById(R.id.ivOffline);
            holder.tvDeviceName = (TextView) view.findViewById(R.id.tvDeviceName);
            holder.ivAlert = (ImageView) view.findViewById(R.id.ivAlert);
            holder.ivBan = (ImageView) view.findViewById(R.id.ivBan);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        Object object = getItem(i);
        if (object instanceof DeviceModel) {
            DeviceModel device = (DeviceModel) object;
            holder.tvDeviceName.setVisibility(View.VISIBLE);
            // useSelector picks a selector drawable for the type, value and light index; otherwise
            // the plain picture for the same state is used.
            if (useSelector)
                holder.ivDevice.setImageResource(DeviceManager.getDeviceManager().getDevSelector(device.type, device.value, device.lightIndex));
            else
                holder.ivDevice.setImageResource(DeviceManager.getDeviceManager().getDevPicture(device.type, device.value, device.lightIndex));

            holder.tvDeviceName.setText(device.name);

            if (isDeleting)
                holder.ivDelete.setVisibility(View.VISIBLE);
            else
                holder.ivDelete.setVisibility(View.GONE);

            if (showNetStatus) {
                // A device counts as online only when both it and its gateway report 1; anything
                // else shows the offline badge.
                if (device.online == 1 && device.gateway.online == 1)
                    holder.ivOffline.setVisibility(View.INVISIBLE);
                else
                    holder.ivOffline.setVisibility(View.VISIBLE);
            } else {
                holder.ivOffline.setVisibility(View.INVISIBLE);
            }

            // The alert badge is hidden first and shown only for alert-sensor types whose alert
            // field is 1; the cast to SensorDM depends on isAlertSensor only accepting types whose
            // objects are SensorDM.
            holder.ivAlert.setVisibility(View.GONE);
            if (showAlert) {
                if (DeviceManager.getDeviceManager().isAlertSensor(device.type)) {
                    boolean aleet = ((SensorDM) device).alert == 1;
                    if (aleet) holder.ivAlert.setVisibility(View.VISIBLE);
                }
            }

            holder.ivBan.setVisibility(View.GONE);
        } else if (object instanceof YKModel) {
            YKModel ykModel = (YKModel) object;
            holder.tvDeviceName.setVisibility(View.VISIBLE);
            holder.tvDeviceName.setText(ykModel.name);
            // A missing version, an empty one or the text "null" falls back to picture version 1;
            // "null".equals and "".equals return false for null, so a null version reaches the
            // last check without failing.
            if ("null".equals(ykModel.version) || "".equals(ykModel.version) || ykModel.version == null) {
                holder.ivDevice.setImageResource(YKManager.getykManager().getYKPicByType(ykModel.type, 1));
            } else {
                // Any other value is parsed as a decimal integer, so a non-numeric version throws
                // NumberFormatException here.
                int version = Integer.parseInt(ykModel.version);
                holder.ivDevice.setImageResource(YKManager.getykManager().getYKPicByType(ykModel.type, version));
            }
            holder.ivBan.setVisibility(View.GONE);

            if (isDeleting)
                holder.ivDelete.setVisibility(View.VISIBLE);
            else
                holder.ivDelete.setVisibility(View.GONE);

            if (showNetStatus) {
                // Remotes keep online as a boolean rather than the 1/0 value used by the other two
                // types.
                if (ykModel.online)
                    holder.ivOffline.setVisibility(View.INVISIBLE);
                else
                    holder.ivOffline.setVisibility(View.VISIBLE);
            } else {
                holder.ivOffline.setVisibility(View.INVISIBLE);
            }

            holder.ivAlert.setVisibility(View.GONE);
        } else if (object instanceof WifiDeviceModel) {
            WifiDeviceModel wifiDevice = (WifiDeviceModel) object;
            holder.tvDeviceName.setVisibility(View.VISIBLE);
            if (useSelector)
                holder.ivDevice.setImageResource(WifiDeviceManager.getInstance().getDevSelector(wifiDevice.getType(), wifiDevice.getValue()));
            else
                holder.ivDevice.setImageResource(WifiDeviceManager.getInstance().getDevPicture(wifiDevice.getType(), wifiDevice.getValue()));

            holder.tvDeviceName.setText(wifiDevice.getName());

            if (isDeleting)
                holder.ivDelete.setVisibility(View.VISIBLE);
            else
                holder.ivDelete.setVisibility(View.GONE);

            if (showNetStatus) {
                // Only the Wi-Fi device's own online value is checked here; no gateway status is
                // involved.
                if (wifiDevice.getOnline() == 1)
                    holder.ivOffline.setVisibility(View.INVISIBLE);
                else
                    holder.ivOffline.setVisibility(View.VISIBLE);
            } else {
                holder.ivOffline.setVisibility(View.INVISIBLE);
            }

            holder.ivAlert.setVisibility(View.GONE);
            holder.ivBan.setVisibility(View.GONE);
        } else {
            // Any item that is not one of the three models is drawn as the add button, with no
            // name, no badges, and the icon background cleared with resource 0.
            holder.tvDeviceName.setVisibility(View.GONE);
            holder.ivOffline.setVisibility(View.INVISIBLE);
            holder.ivDevice.setImageResource(R.drawable.selector_btn_add);
            holder.ivDevice.setBackgroundResource(0);
            holder.ivAlert.setVisibility(View.GONE);
            holder.ivBan.setVisibility(View.GONE);
            holder.ivDelete.setVisibility(View.GONE);
        }
        return view;
    }

    /**
     * Moves the item at nowPos to toPos and shifts the items in between by one place. The work is
     * done on a copy while getItem keeps reading the untouched listDevice. Example going down,
     * nowPos 1 to toPos 3 on A,B,C,D,E: D is saved and B is put at index 3. Then indexes 1 and 2
     * take C and D, giving A,C,D,B,E. sparelistDevice is not changed.
     */
    public void moveItem(int nowPos, int toPos) {
        List<Object> temp = new ArrayList<>();
        if (nowPos < toPos) {//往下移动
            temp.clear();
            for (Object object : listDevice) {//把listDevice的数据存放到临时的列表中进行排序
                temp.add(object);
            }
            Object object = temp.get(toPos);//保存移动后所在的位置数据
            temp.remove(toPos);
            temp.add(toPos, getItem(nowPos));//将移动的数据放到移动的位置
            for (int i = nowPos + 1; i <= toPos; i++) {//循环将数据移动到正确的位置,注意不要到数据移动前留下的空隙
                temp.remove(i - 1);
                if (i != toPos) {
                    temp.add(i - 1, getItem(i));
                } else {
                    temp.add(i - 1, object);
                }
            }
        } else {//往上移动
            // Going up, nowPos 3 to toPos 1 on A,B,C,D,E: D is put at index 1, then indexes 3 and
            // 2 take C and B from the old list, giving A,D,B,C,E. Equal positions also land here
            // and leave the order unchanged.
            temp.clear();
            for (Object object : listDevice) {
                temp.add(object);
            }
            Object object = temp.get(toPos);
            temp.remove(toPos);
            temp.add(toPos, getItem(nowPos));
            for (int i = nowPos - 1; i >= toPos; i--) {
                temp.remove(i + 1);
                if (i != nowPos) {
                    temp.add(i + 1, getItem(i));
                } else {
                    temp.add(i + 1, object);
                }
            }
        }
        // listDevice is only replaced after the loops, because getItem above must read the old
        // order; clearing and refilling keeps the same list object that getData hands out.
        listDevice.clear();
        listDevice.addAll(temp);
        notifyDataSetChanged();//刷新界面
    }

    public void setDeleting(boolean isDeleing) {
        this.isDeleting = isDeleing;
        notifyDataSetChanged();//刷新界面
    }

    public boolean isDeleting() {
        return isDeleting;
    }

    /**
     * Not followed by notifyDataSetChanged, so the badge change shows on the next redraw;
     * setShowAlert behaves the same way.
     */
    public void setShowNetStatus(boolean showNetStatus) {
        this.showNetStatus = showNetStatus;
    }

    public void setShowBtnAdd(boolean showBtnAdd) {
        this.showBtnAdd = showBtnAdd;
    }

    public void setShowAlert(boolean showAlert) {
        this.showAlert = showAlert;
    }

    public void setUseSelector(boolean useSelector) {
        this.useSelector = useSelector;
        notifyDataSetChanged();//刷新界面
    }

    /**
     * Rebuilds both lists the same way as the constructor, resetting isFinsh first so the sort
     * loop runs again.
     */
    public void setData(List<DeviceModel> listdevicem, List<YKModel> listykm, List<WifiDeviceModel> listWifiDeviceModel) {
        listDevice.clear();
        sparelistDevice.clear();
        isFinsh = false;
        checkData(listdevicem, listykm, listWifiDeviceModel);
        for (DeviceModel deviceModel : listdevicem) {
            if (!DeviceManager.getDeviceManager().isKeyDevice(deviceModel.getType())) {
                listDevice.add(deviceModel);
                sparelistDevice.add(deviceModel);
            }
        }
        for (YKModel yk : listykm) {
            listDevice.add(yk);
            sparelistDevice.add(yk);
        }
        for (WifiDeviceModel wi : listWifiDeviceModel) {
            listDevice.add(wi);
            sparelistDevice.add(wi);
        }
        while (!isFinsh) {
            sortData();
        }
    }

    //检查相同的位置刷新其存储的位置
    public void checkData(List<DeviceModel> deviceModelList, List<YKModel> ykModelList, List<WifiDeviceModel> wifiModelList) {

        // Within each list, an item's position is compared with later items, scanning from the end
        // backwards. On the first match both items are reset to -1 and the scan moves to the next
        // item. Example: positions 2,5,2 become -1,5,-1. An item whose position is already -1 is
        // skipped, so unset items never count as a clash.
        for (int i = 0; i < deviceModelList.size() - 1; i++) {
            for (int j = deviceModelList.size() - 1; j > i; j--) {
                if (deviceModelList.get(i).getDevPosition() != -1) {
                    if (deviceModelList.get(j).getDevPosition() == deviceModelList.get(i).getDevPosition()) {
                        //相同位置查找此点并初始化此点
                        deviceModelList.get(j).setDevPosition(-1);
                        deviceModelList.get(i).setDevPosition(-1);
                        break;
                    }
                }
            }
        }

        for (int i = 0; i < ykModelList.size() - 1; i++) {
            for (int j = ykModelList.size() - 1; j > i; j--) {
                if (ykModelList.get(i).getYKPosition() != -1) {
                    if (ykModelList.get(j).getYKPosition() == ykModelList.get(i).getYKPosition()) {
                        //相同位置查找此点并初始化此点
                        ykModelList.get(j).setYKPosition(-1);
                        ykModelList.get(i).setYKPosition(-1);
                        break;
                    }
                }
            }
        }

        for (int i = 0; i < wifiModelList.size() - 1; i++) {
            for (int j = wifiModelList.size() - 1; j > i; j--) {
                if (wifiModelList.get(i).getWifiPosition() != -1) {
                    if (wifiModelList.get(j).getWifiPosition() == wifiModelList.get(i).getWifiPosition()) {
                        //相同位置查找此点并初始化此点
                        wifiModelList.get(j).setWifiPosition(-1);
                        wifiModelList.get(i).setWifiPosition(-1);
                        break;
                    }
                }
            }
        }

        // Clashes across lists are settled the same way: when a device shares a position with a
        // remote, both are reset to -1.
        for (int i = 0; i < deviceModelList.size(); i++) {
            for (int j = 0; j < ykModelList.size(); j++) {
                if (deviceModelList.get(i).getDevPosition() != -1) {
                    if (ykModelList.get(j).getYKPosition() == deviceModelList.get(i).getDevPosition()) {
                        //相同位置查找此点并初始化此点
                        ykModelList.get(j).setYKPosition(-1);
                        deviceModelList.get(i).setDevPosition(-1);
                        break;
                    }
                }
            }
            // This runs after the remote check, so a device whose position was just reset is
            // skipped, and a Wi-Fi item with the same value keeps it.
            for (int k = 0; k < wifiModelList.size(); k++) {
                if (deviceModelList.get(i).getDevPosition() != -1) {
                    if (wifiModelList.get(k).getWifiPosition() == deviceModelList.get(i).getDevPosition()) {
                        wifiModelList.get(k).setWifiPosition(-1);
                        deviceModelList.get(i).setDevPosition(-1);
                        break;
                    }
                }
            }
        }

        // Last, remotes are compared with Wi-Fi devices; devices are not checked again after these
        // resets.
        for (int j = 0; j < ykModelList.size(); j++) {
            for (int k = 0; k < wifiModelList.size(); k++) {
                if (ykModelList.get(j).getYKPosition() != -1) {
                    if (wifiModelList.get(k).getWifiPosition() == ykModelList.get(j).getYKPosition()) {
                        wifiModelList.get(k).setWifiPosition(-1);
                        ykModelList.get(j).setYKPosition(-1);
                        break;
                    }
                }
            }
        }
    }

    //进行有序表排序
    public void sortData() {
        // Stays true only if no item in this pass had to move.
        boolean ifSort = true;
        for (Object object : listDevice) {
            if (object instanceof DeviceModel) {
                DeviceModel deviceModel = (DeviceModel) object;
                // Positions of -1, or at or beyond the list size, are ignored, so those items fill
                // whatever places remain.
                if (deviceModel.getDevPosition() != -1 && deviceModel.getDevPosition() < listDevice.size())//如果位置表未设置或者是位置下标超出范围，就不设置对应位置
                    if (listDevice.indexOf(object) != deviceModel.getDevPosition()) {
                        // A swap only replaces elements and leaves the size alone, so the for-each
                        // over the same list keeps going; the displaced item may be visited later
                        // in this pass or only in the next one. Example: A(2), B(-1), C(0) becomes
                        // C,B,A in the first pass, and the second pass moves nothing, which ends
                        // the loop.
                        Collections.swap(listDevice, listDevice.indexOf(object), deviceModel.getDevPosition());
                        ifSort = false;
                    }
            } else if (object instanceof YKModel) {
                YKModel ykModel = (YKModel) object;
                if (ykModel.getYKPosition() != -1 && ykModel.getYKPosition() < listDevice.size())
                    if (listDevice.indexOf(object) != ykModel.getYKPosition()) {
                        Collections.swap(listDevice, listDevice.indexOf(object), ykModel.getYKPosition());
                        ifSort = false;
                    }
            } else if (object instanceof WifiDeviceModel) {
                WifiDeviceModel wifiDeviceModel = (WifiDeviceModel) object;
                if (wifiDeviceModel.getWifiPosition() != -1 && wifiDeviceModel.getWifiPosition() < listDevice.size()) {
                    if (listDevice.indexOf(object) != wifiDeviceModel.getWifiPosition()) {
                        Collections.swap(listDevice, listDevice.indexOf(object), wifiDeviceModel.getWifiPosition());
                        ifSort = false;
                    }
                }
            }
        }
        if (ifSort)//如果排序都不动就可以退出排序
            isFinsh = true;
    }

    //恢复初始化
    public void restoreItem() {
        // Drops both sorting and drags by copying back the merged order saved when the data was
        // set.
        listDevice.clear();
        listDevice.addAll(sparelistDevice);
        notifyDataSetChanged();
    }

    /**
     * 清空设备控制
     */
    public void clear() {
        // Empties the backup too, so a later restoreItem shows nothing.
        listDevice.clear();
        sparelistDevice.clear();
        notifyDataSetChanged();
    }

    /**
     * Caches the six child views of gv_devices_item so recycled cells skip findViewById.
     */
    private class ViewHolder {
        private TextView tvDeviceName;
        private ImageView ivDevice, ivOffline, ivAlert, ivBan, ivDelete;
    }
}
