/*
 * Checks how a remote centre is put on Wi-Fi and how appliance remotes are added to it, asserting
 * the IR codes the simulated centre was sent, the toasts shown and the rows the cloud keeps.
 * addCenter's last argument picks the centre's kind: with 1 the brand and match screens are the
 * New* ones, with 0 the older ones. The model(...) calls fill the IR library with candidate models
 * for a type and brand. The tests then step through candidates with btnDown, each step sending
 * that candidate's key to the centre, and confirm with btnDone. The one-key tests go through
 * match, where the centre itself reports a learned code.
 */
package com.SmartHome.zhongnan.ir;

import android.app.Activity;
import android.app.Dialog;
import android.widget.AdapterView;
import android.widget.ListView;

import com.SmartHome.zhongnan.R;
import com.SmartHome.zhongnan.view.Activity.MatchActivity;
import com.SmartHome.zhongnan.view.Activity.NewMatchActivity;
import com.SmartHome.zhongnan.view.Activity.NewYKBrandActivity;
import com.SmartHome.zhongnan.view.Activity.YKBrandActivity;
import com.SmartHome.zhongnan.view.Activity.YKDeviceActivity;
import com.SmartHome.zhongnan.view.Activity.YKWifiConfigActivity;
import com.SmartHome.zhongnan.view.MainActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import host.AppHost;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** A centre onto Wi-Fi, and appliance remotes added to it. */
public class AddRemoteTest extends IrBase {

    @Test
    public void wifiSetupRegistersTheCentre() throws Exception {
        // The centre's hardware must be known to the cloud before Wi-Fi setup can register it as a
        // remote of the family.
        hosts.cloud.addHardware(MAC, "");
        Activity config = wifiSetup(login(), MAC);
        assertEquals(YKWifiConfigActivity.class, config.getClass());
        assertEquals("配网成功", ShadowToast.getTextOfLatestToast());
        assertTrue(config.isFinishing());
        JSONObject remote = hosts.cloud.rows("remotes").getJSONObject(0);
        assertEquals(familyId, remote.getInt("family_id"));
        assertEquals("b2c3", remote.getString("name"));
    }

    @Test
    public void newCentreAddsATvByBrandAndModel() throws Exception {
        addCenter(MAC, 1);
        // Two 海信 TV models and one 长虹 model. Only the two 海信 ones are candidates after picking 海信,
        // hence "2 / 2" below.
        model("2", "11", "海信", "020011", "H55", "1", "电源", "C0DE01", "音量+", "C0DE02");
        model("2", "11", "海信", "020012", "H65", "1", "电源", "C0DE11");
        model("2", "12", "长虹", "020021", "C1", "1", "电源", "C0DE21");
        MainActivity main = loginOnline();
        YKDeviceActivity device = (YKDeviceActivity) plus(main, 4);
        Activity brands = tap(device, (AdapterView<?>) device.findViewById(R.id.yk_grid), "电视");
        assertEquals(NewYKBrandActivity.class, brands.getClass());
        NewMatchActivity match = (NewMatchActivity) tap(brands, ((NewYKBrandActivity) brands).YKList, "海信");
        AppHost.settle();
        // Each btnDown moves to the next candidate and sends its first key: C0DE01 for H55, then
        // C0DE11 for H65. The model left selected, 020012, is the one saved.
        click(match, R.id.btnDown);
        click(match, R.id.btnDown);
        AppHost.settle();
        assertEquals("2 / 2", match.tvTypeNum.getText().toString());
        assertEquals("[C0DE01, C0DE11]", center.sent.toString());
        click(match, R.id.btnDone);
        press("确定");
        AppHost.settle();
        assertEquals("添加成功", ShadowToast.getTextOfLatestToast());
        JSONObject ir = hosts.cloud.rows("irs").getJSONObject(0);
        assertEquals("020012", ir.getString("modelid"));
        assertEquals("电视", ir.getString("name"));
        assertNotNull(viewWithText(main.getRoomsFragment().gvDevices, "电视"));
    }

    @Test
    public void oldCentreAddsAnAirConditionerByCodeMatching() throws Exception {
        // With kind 0 the older YKBrandActivity and MatchActivity screens open instead of the New*
        // ones.
        addCenter(MAC, 0);
        MainActivity main = loginOnline();
        YKDeviceActivity device = (YKDeviceActivity) plus(main, 4);
        Activity brands = tap(device, (AdapterView<?>) device.findViewById(R.id.yk_grid), "空调");
        assertEquals(YKBrandActivity.class, brands.getClass());
        MatchActivity match = (MatchActivity) tap(brands, ((YKBrandActivity) brands).YKList, "格力");
        click(match, R.id.btnDown);
        click(match, R.id.btnDown);
        assertEquals("格力空调 KT-102", match.tvType.getText().toString());
        // each candidate remote's "on" key, from the IR library
        assertEquals("[9C5075E99503, 8A546CEDA849]", center.sent.toString());
        click(match, R.id.btnDone);
        press("确定");
        // The toast is checked before settling, but the grid tile appears only after
        // AppHost.settle().
        assertEquals("添加成功", ShadowToast.getTextOfLatestToast());
        JSONObject ir = hosts.cloud.rows("irs").getJSONObject(0);
        assertEquals("空调", ir.getString("name"));
        assertEquals("7", ir.getString("type"));
        assertEquals("1", ir.getString("version"));
        AppHost.settle();
        assertNotNull(viewWithText(main.getRoomsFragment().gvDevices, "空调"));
    }

    @Test
    public void oneKeyMatchFindsTheModelFromALearnedCode() throws Exception {
        addCenter(MAC, 1);
        model("1", "1", "格力", "010001", "KF-26GW", "3000", "461", "AC0461");
        model("1", "1", "格力", "010015", "KFR-50LW", "3000", "461", "AC1461");
        MainActivity main = loginOnline();
        YKDeviceActivity device = (YKDeviceActivity) plus(main, 4);
        // the user presses a key of the air conditioner's own remote at the centre: A3,0F is
        // 1010001100001111, the bit pattern of code format 1 in the bundled ir.db
        ListView list = match(device, R.id.yk_match_air, "A3,0F");
        // The reported code yields five candidate rows. Tapping 空调  挂机 sends AC0461, the first key
        // of model 010001, and that model is what the cloud stores.
        assertEquals(5, list.getAdapter().getCount());
        tap(device, list, "空调  挂机");
        assertEquals("[AC0461]", center.sent.toString());
        // Two confirmations follow the tap before the remote is added.
        press("确定");
        press("确定");
        assertEquals("添加成功", ShadowToast.getTextOfLatestToast());
        JSONObject ir = hosts.cloud.rows("irs").getJSONObject(0);
        assertEquals("010001", ir.getString("modelid"));
        assertEquals("1", ir.getString("type"));
        assertNotNull(viewWithText(main.getRoomsFragment().gvDevices, "空调"));
    }

    @Test
    public void oneKeyMatchListsTvModelsFromTheReportedCode() throws Exception {
        addCenter(MAC, 1);
        YKDeviceActivity device = (YKDeviceActivity) plus(loginOnline(), 4);
        // A2,1E has the bit pattern of the TVs' code format 4, whose model M55 ranks last of six
        ListView list = match(device, R.id.yk_match_tv, "A2,1E");
        assertEquals(5, list.getAdapter().getCount());
        tap(device, list, "电视  M55");
        // the model's first key from the IR code library (ykan-data.json, model 021012)
        assertEquals("[587B87CBC651]", center.sent.toString());
    }

    /** 一键匹配 for the type's button, the centre reporting code; returns the list of candidates. */
    private ListView match(YKDeviceActivity device, int type, String code) throws Exception {
        // 一键匹配 opens a dialog. The type button starts matching, the centre then reports the code,
        // and the candidate list is read from that same dialog.
        tap(device, (AdapterView<?>) device.findViewById(R.id.yk_grid), "一键匹配");
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(type).performClick();
        AppHost.settle();
        center.receive(code);
        AppHost.settle();
        return (ListView) dialog.findViewById(R.id.yk_match_list);
    }
}
