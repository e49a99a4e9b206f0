/*
 * These tests open each remote screen from its tile, press keys, and compare center.sent, the
 * codes the centre transmitted in order, with the expected codes. Centres added with version 0 get
 * remotes from the bundled library file through oldIr. Centres added with version 1 get remotes
 * tied to a model registered with model(). The learning tests follow a fixed order. A first press
 * sends the library code. Learn mode is entered and its hint is dismissed, then the key is pressed
 * and the centre receives a code. Leaving learn mode stores it in the cloud's learn_key, and the
 * next press must send the learned code.
 */
package com.SmartHome.zhongnan.ir;

import android.app.Activity;
import android.app.Dialog;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;

import com.SmartHome.zhongnan.R;
import com.SmartHome.zhongnan.view.Activity.AirConditionActivity;
import com.SmartHome.zhongnan.view.Activity.FanActivity;
import com.SmartHome.zhongnan.view.Activity.NetBoxActivity;
import com.SmartHome.zhongnan.view.Activity.ProjectorActivity;
import com.SmartHome.zhongnan.view.Activity.TVActivity;
import com.SmartHome.zhongnan.view.Activity.TVBoxActivity;
import com.SmartHome.zhongnan.view.Activity.YKDeviceActivity;
import com.SmartHome.zhongnan.view.Activity.YkCustomActivity;
import com.SmartHome.zhongnan.view.MainActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import host.AppHost;

import static org.junit.Assert.assertEquals;

/** The remote screens send the codes of the pressed keys through the centre. */
public class UseRemoteTest extends IrBase {

    @Test
    public void airConditionerSendsTheLibraryCodes() throws Exception {
        // Version 0 makes an old-style centre, and rid 1001 selects the remote's commands from
        // ykan-data.json.
        oldIr(addCenter(MAC, 0), "空调", "7", "1001");
        MainActivity main = loginOnline();
        Activity air = tile(main, "空调");
        assertEquals(AirConditionActivity.class, air.getClass());
        click(air, R.id.air_open);   // cold, 26°
        click(air, R.id.air_close);
        click(air, R.id.air_partten); // auto
        // One code per press, in press order. The codes are whatever the library file holds for
        // those keys.
        assertEquals(Arrays.asList("D73FF8C0D04D", "47142A00F5D7", "0DA026B8CE8B"), center.sent);
    }

    @Test
    public void eachRemoteScreenSendsItsPowerKey() throws Exception {
        String uuid = addCenter(MAC, 0);
        oldIr(uuid, "电视", "2", "1008");
        oldIr(uuid, "机顶盒", "1", "1013");
        oldIr(uuid, "投影仪", "5", "1019");
        oldIr(uuid, "盒子", "10", "1016");
        oldIr(uuid, "风扇", "6", "1003");
        MainActivity main = loginOnline();
        // Each row holds the tile name, the screen class that tile must open, and that screen's
        // power key id.
        Object[][] screens = {{"电视", TVActivity.class, R.id.tv_open_rl}, {"机顶盒", TVBoxActivity.class, R.id.tv_box_open_rl},
                {"投影仪", ProjectorActivity.class, R.id.projector_open_rl}, {"盒子", NetBoxActivity.class, R.id.net_box_open_rl},
                {"风扇", FanActivity.class, R.id.fan_open_rl}};
        for (Object[] screen : screens) {
            Activity remote = tile(main, (String) screen[0]);
            assertEquals(screen[1], remote.getClass());
            click(remote, (Integer) screen[2]);
            // Closing the remote screen returns to the main screen, so the next tile is tapped
            // from there.
            remote.finish();
        }
        // Each screen contributes one power code, so the list follows the table's order.
        assertEquals(Arrays.asList("C7D8D42F9B0A", "77676B32EAD2", "470173EDC6FE", "E821909C0633", "E1F4FDF22F75"), center.sent);
    }

    @Test
    public void learnedKeyReplacesTheLibraryCode() throws Exception {
        // Model 020011 has a single key 电源 with code C0DE01. The addIr call below links the
        // television to it through that model id.
        model("2", "11", "海信", "020011", "H55", "1", "电源", "C0DE01");
        hosts.cloud.addIr(addCenter(MAC, 1), "电视", "2", "0", "", "020011", roomId);
        MainActivity main = loginOnline();
        Activity tv = tile(main, "电视");
        // This press sends the library code, which becomes the first entry of sent.
        click(tv, R.id.tv_open_rl);
        click(tv, R.id.tv_learn_ll);
        press("我知道了");
        // This press only picks the key to learn. Nothing is sent for it, so sent ends with just
        // two codes.
        click(tv, R.id.tv_open_rl);   // the key to learn
        center.receive("5EED01");     // pressed on the TV's own remote
        AppHost.settle();
        click(tv, R.id.tv_learn_ll);  // done
        assertEquals("学习成功", ShadowToast.getTextOfLatestToast());
        JSONObject learned = hosts.cloud.rows("irs").getJSONObject(0).getJSONObject("learn_key");
        // Learned keys are stored by key name, so keylist holds 电源.
        assertEquals("[\"电源\"]", learned.getJSONArray("keylist").toString());
        click(tv, R.id.tv_open_rl);
        // The library code comes from the press before learning, and the learned code replaces it
        // on the press after.
        assertEquals(Arrays.asList("C0DE01", "5EED01"), center.sent);
    }

    @Test
    public void learnedAirKeyReplacesTheLibraryCode() throws Exception {
        model("1", "1", "格力", "010001", "KF-26GW", "3000", "1961", "N1961");
        hosts.cloud.addIr(addCenter(MAC, 1), "空调", "1", "0", "", "010001", roomId);
        Activity air = tile(loginOnline(), "空调");
        // Up to 20 settles are allowed for the centre-online toast. The loop does not fail on its
        // own if the toast never shows.
        for (int i = 0; i < 20 && !ShadowToast.showedToast("遥控中心上线"); i++)
            AppHost.settle();
        click(air, R.id.air_close);      // off, cold, 24°: air index 1961
        click(air, R.id.air_learn_ll);
        press("我知道了");
        click(air, R.id.air_close);      // the key to learn
        center.receive("5EED02");        // pressed on the air conditioner's own remote
        AppHost.settle();
        click(air, R.id.air_learn_ll);   // done
        assertEquals("学习成功", ShadowToast.getTextOfLatestToast());
        JSONObject learned = hosts.cloud.rows("irs").getJSONObject(0).getJSONObject("learn_key");
        // An air-conditioner key is stored under its air index, not a key name, so keylist holds
        // 1961 rather than a label.
        assertEquals("[\"1961\"]", learned.getJSONArray("keylist").toString());
        click(air, R.id.air_close);
        // As with the television, the library code N1961 is sent before learning and the learned
        // 5EED02 after it.
        assertEquals(Arrays.asList("N1961", "5EED02"), center.sent);
    }

    @Test
    public void customRemoteLearnsAndSendsItsOwnKeys() throws Exception {
        // A version 1 centre is used, and no model is registered, because the custom appliance's
        // keys come only from learning.
        addCenter(MAC, 1);
        MainActivity main = loginOnline();
        YKDeviceActivity device = (YKDeviceActivity) plus(main, 4);
        // the learning test: the centre starting to learn opens the naming of a custom appliance
        tap(device, (AdapterView<?>) device.findViewById(R.id.yk_grid), "自定义电器");
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.etYKName)).setText("灯带");
        // Confirming the name creates the custom appliance 灯带 that the tile below opens.
        press("确定");
        device.finish();
        YkCustomActivity custom = (YkCustomActivity) tile(main, "灯带");
        GridView keys = (GridView) custom.findViewById(R.id.gvCustom);
        // The last grid cell is the add cell. It is clicked with a null view and id 0, since only
        // the position is used here.
        keys.performItemClick(null, keys.getCount() - 1, 0); // the add cell
        Dialog add = ShadowDialog.getLatestDialog();
        ((EditText) add.findViewById(R.id.custom_key_name)).setText("开灯");
        add.findViewById(R.id.learn_btn).performClick();
        press("我知道了");
        // The code arrives while the add dialog is in learn mode, so it becomes the new key's
        // code.
        center.receive("BEEF01");
        AppHost.settle();
        // Confirming the add dialog saves the key with its learned code as a row of the cloud's
        // codes table.
        press(add, "确定");
        assertEquals("开灯", hosts.cloud.rows("codes").getJSONObject(0).getString("name"));
        tap(custom, keys, "开灯");
        // Tapping the saved key sends exactly the learned code. Nothing was sent while learning.
        assertEquals(Arrays.asList("BEEF01"), center.sent);
    }
}
