package com.SmartHome.zhongnan.ir;

import android.app.Activity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Spinner;
import android.widget.TextView;

import com.SmartHome.zhongnan.R;
import com.SmartHome.zhongnan.greendao.DaoHelper;
import com.SmartHome.zhongnan.model.manager.YKManager;
import com.SmartHome.zhongnan.view.Activity.NewAirConditionActivity;
import com.SmartHome.zhongnan.view.Activity.NewYKBrandActivity;
import com.SmartHome.zhongnan.view.Activity.YKBrandActivity;
import com.SmartHome.zhongnan.view.Activity.YKDeviceActivity;
import com.SmartHome.zhongnan.view.MainActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import host.AppHost;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The rules the IR jobs rest on: air-conditioner codes, brand grouping, old/new centre routing. */
public class RulesTest extends IrBase {

    /** Picks the centre in the remote page's list, which has them in the order the app loaded them. */
    private static void pickCentre(YKDeviceActivity device, String name) {
        Spinner centres = (Spinner) device.findViewById(R.id.devices);
        for (int i = 0; i < centres.getCount(); i++)
            if (name.equals(centres.getItemAtPosition(i)))
                centres.setSelection(i);
        AppHost.settle();
    }

    /** The first text of each row of a list. */
    private static List<String> rows(AdapterView<?> list) {
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++)
            rows.add(firstText(list.getAdapter().getView(i, null, list)));
        return rows;
    }

    private static String firstText(View view) {
        if (view instanceof TextView)
            return ((TextView) view).getText().toString();
        if (view instanceof android.view.ViewGroup)
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                String text = firstText(((android.view.ViewGroup) view).getChildAt(i));
                if (text != null)
                    return text;
            }
        return null;
    }

    private static List<String> after(List<String> rows, String title, int count) {
        int at = rows.indexOf(title);
        return rows.subList(at + 1, at + 1 + count);
    }

    @Test
    public void oldAirCodesFallBackAndUseTheShortForm() throws Exception {
        String uuid = addCenter(MAC, 0);
        oldIr(uuid, "空调", "7", "1026");  // has cold 26° only at low speed without up-down swing
        oldIr(uuid, "挂机", "7", "1002");  // version 1: "a" + mode + temperature
        MainActivity main = loginOnline();
        Activity air = tile(main, "空调");
        click(air, R.id.air_open);
        assertEquals(Arrays.asList("3C7D90F1A6B2"), center.sent);
        air.finish();
        center.sent.clear();
        air = tile(main, "挂机");
        click(air, R.id.air_open);      // ar26
        for (int i = 0; i < 4; i++)     // dry, wind, hot 26, auto
            click(air, R.id.air_partten);
        assertEquals(Arrays.asList("49969B9382A2", "AB06D6A0672E", "07CA1A4CE8BC"), center.sent);
    }

    @Test
    public void newAirCodesAreIndexedByTheWholeState() throws Exception {
        // key_squency 3000: 1 + off*1500 + mode*300 + (temp-16)*20 + speed*5 + swing
        model("1", "1", "格力", "010001", "KF-26GW", "3000", "461", "N461", "481", "N481", "486", "N486", "1986", "N1986", "466", "N466");
        hosts.cloud.addIr(addCenter(MAC, 1), "空调", "1", "0", "", "010001", roomId);
        Activity air = tile(loginOnline(), "空调");
        assertEquals(NewAirConditionActivity.class, air.getClass());
        // its keys send once the screen knows the centre is online
        for (int i = 0; i < 20 && !ShadowToast.showedToast("遥控中心上线"); i++)
            AppHost.settle();
        // on again: the screen is back at cold 24° at the speed it shows, and so is the code sent
        for (int key : new int[]{R.id.air_open, R.id.air_add, R.id.wind_speed, R.id.air_close, R.id.air_open})
            click(air, key);
        for (int i = 0; i < 20 && center.sent.size() < 5; i++)
            AppHost.settle();
        assertEquals(Arrays.asList("N461", "N481", "N486", "N1986", "N466"), center.sent);
    }

    @Test
    public void brandsAreGroupedByTheirInitial() throws Exception {
        hosts.cloud.addRemote(familyId, MAC, "老遥控", 0);
        hosts.cloud.addRemote(familyId, "18fe34a1b2c4", "新遥控", 1);
        model("2", "21", "创维", "020211", "E1", "1", "电源", "C1");
        model("2", "22", "TCL", "020221", "T1", "1", "电源", "T1");
        MainActivity main = login();
        // both centres are loaded before the remote page lists them
        for (int i = 0; i < 20 && YKManager.getykManager().gizWifiDevices.size() < 2; i++)
            AppHost.settle();
        YKDeviceActivity device = (YKDeviceActivity) plus(main, 4);
        AdapterView<?> grid = (AdapterView<?>) device.findViewById(R.id.yk_grid);
        pickCentre(device, "老遥控");
        List<String> old = rows(((YKBrandActivity) tap(device, grid, "电视")).YKList);
        assertEquals(Arrays.asList("海尔", "海信", "小米"), after(old, "常用", 3));
        assertEquals("创维", after(old, "C", 1).get(0));
        assertEquals("3D视界", after(old, "其他", 1).get(0));
        pickCentre(device, "新遥控");
        List<String> brands = rows(((NewYKBrandActivity) tap(device, grid, "电视")).YKList);
        assertEquals("创维", after(brands, "C", 1).get(0));
        assertEquals("TCL", after(brands, "T", 1).get(0));
    }

    @Test
    public void centreStyleDecidesTheRemotesPath() throws Exception {
        String oldMac = "18fe34a1b2c5";
        String uuid = hosts.cloud.addHardware(oldMac, "", 0);
        hosts.cloud.addRemote(familyId, MAC, "新遥控", 1);
        MainActivity main = login();
        wifiSetup(main, oldMac);
        // an old-style centre is registered with the IR code library and kept as an old record
        for (int i = 0; i < 10 && hosts.ykan.getDeviceIds().isEmpty(); i++)
            AppHost.settle();
        assertEquals(Arrays.asList(uuid), hosts.ykan.getDeviceIds());
        assertNotNull(DaoHelper.getHelper().queryYKfromUUid(main, uuid));
        assertNull(DaoHelper.getHelper().queryNewYKfromUUid(main, uuid));
        // a new-style centre offers one-key matching and its own brand list
        YKDeviceActivity device = (YKDeviceActivity) plus(main, 4);
        AdapterView<?> grid = (AdapterView<?>) device.findViewById(R.id.yk_grid);
        assertTrue(rows(grid).contains("一键匹配"));
        assertEquals(NewYKBrandActivity.class, tap(device, grid, "电视").getClass());
    }
}
