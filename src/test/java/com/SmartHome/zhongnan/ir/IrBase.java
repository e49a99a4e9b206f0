package com.SmartHome.zhongnan.ir;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.util.Base64;
import android.view.Menu;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.RadioButton;

import com.SmartHome.zhongnan.HomeBase;
import com.SmartHome.zhongnan.R;
import com.SmartHome.zhongnan.model.YKCenterModel;
import com.SmartHome.zhongnan.model.manager.YKManager;
import com.SmartHome.zhongnan.util.Tools;
import com.SmartHome.zhongnan.view.MainActivity;
import com.espressif.iot.esptouch.EsptouchTask;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Scanner;

import host.AppHost;
import host.IrCenterDevice;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/** A home with an IR remote-control centre; helpers to reach the IR screens as a user does. */
public abstract class IrBase extends HomeBase {
    protected static final String MAC = "18fe34a1b2c3";
    protected IrCenterDevice center;

    /** Registers a centre of the given style to the family and switches its stand-in on. */
    protected String addCenter(String mac, int version) throws Exception {
        String uuid = hosts.cloud.addRemote(familyId, mac, "遥控中心", version);
        center = new IrCenterDevice(hosts.broker.url(), uuid, mac, "", 0);
        center.start();
        return uuid;
    }

    /** The app's event bus is static: screens left from an earlier test must not hear this one's events. */
    @Before
    public void freshEventBus() throws Exception {
        Field bus = EventBus.class.getDeclaredField("defaultInstance");
        bus.setAccessible(true);
        bus.set(null, null);
    }

    @After
    public void stopCenter() throws Exception {
        EsptouchTask.setDevices(null);
        if (center != null)
            center.stop();
    }

    /** Logs in; the centre then reports itself online, again until the app has heard it, as it does while the app listens. */
    protected MainActivity loginOnline() {
        MainActivity main = login();
        untilQuiet(main, true);
        for (int i = 0; i < 10 && !appSeesCenterOnline(); i++) {
            center.online(true);
            AppHost.settle();
        }
        return main;
    }

    private boolean appSeesCenterOnline() {
        for (YKCenterModel known : YKManager.getykManager().gizWifiDevices)
            if (center.uuid.equals(known.getUuid()) && known.getOnline())
                return true;
        return false;
    }

    /** A library model (key names and codes) of the new-style code service. */
    protected void model(String tid, String bid, String brand, String id, String name, String squency,
                         String... keysAndCodes) throws Exception {
        JSONArray keys = new JSONArray(), codes = new JSONArray();
        for (int i = 0; i < keysAndCodes.length; i += 2) {
            keys.put(keysAndCodes[i]);
            codes.put(keysAndCodes[i + 1]);
        }
        hosts.cloud.addIrModel(tid, bid, brand, id, name, squency, new JSONObject().put("keylist", keys).put("keyvalue", codes));
    }

    /** An old-style remote holding the IR library remote rid's keys, as the matching screen saves it. */
    protected void oldIr(String uuid, String name, String type, String rid) throws Exception {
        JSONArray remotes = new JSONObject(new Scanner(getClass().getResourceAsStream("/ykan-data.json"), "UTF-8")
                .useDelimiter("\\A").next()).getJSONArray("remotes");
        for (int i = 0; i < remotes.length(); i++)
            if (remotes.getJSONObject(i).getString("rid").equals(rid)) {
                byte[] zip = new Tools().getZipCompress(remotes.getJSONObject(i).getJSONObject("rc_command").toString());
                hosts.cloud.addIr(uuid, name, type, remotes.getJSONObject(i).getString("version"),
                        Base64.encodeToString(zip, Base64.DEFAULT), "", roomId);
                return;
            }
        throw new AssertionError(rid);
    }

    /** Mine tab → Manage → the button id. */
    protected Activity manage(MainActivity main, int button) {
        ((RadioButton) main.findViewById(R.id.rbTabStore)).setChecked(true);
        AppHost.settle();
        return click(click(main, R.id.btnManage), button);
    }

    /** Picks an item of the main screen's "+" menu (3 centre Wi-Fi setup, 4 remotes). */
    protected Activity plus(MainActivity main, int item) {
        main.getRoomsFragment().ivPlus.performClick();
        ShadowPopupMenu.getLatestPopupMenu().getMenu().performIdentifierAction(Menu.FIRST + item, 0);
        return AppHost.follow(main);
    }

    /** "+" → centre Wi-Fi setup: the phone's Wi-Fi name and password go to the centre mac in setup mode. */
    protected Activity wifiSetup(MainActivity main, String mac) {
        EsptouchTask.setDevices("Home|12345678|" + mac);
        Activity config = plus(main, 3);
        ((EditText) config.findViewById(R.id.etSsid)).setText("Home");
        ((EditText) config.findViewById(R.id.etPassword)).setText("12345678");
        config.findViewById(R.id.btnConfig).performClick();
        AppHost.settle();
        // the app waits 5 s for the centre to reach the cloud before registering it
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        AppHost.settle();
        return config;
    }

    /** Taps the item of a list or grid that shows the text; returns the activity it leads to. */
    protected Activity tap(Activity activity, AdapterView<?> list, String text) {
        for (int pos = 0; pos < list.getAdapter().getCount(); pos++) {
            View item = list.getAdapter().getView(pos, null, list);
            if (viewWithText(item, text) != null) {
                list.performItemClick(item, pos, list.getItemIdAtPosition(pos));
                return AppHost.follow(activity);
            }
        }
        throw new AssertionError("no item " + text);
    }

    /** Taps a remote's tile in the current room of the main screen. */
    protected Activity tile(MainActivity main, String name) {
        GridView grid = main.getRoomsFragment().gvDevices;
        // the remotes come in after the family's other devices
        for (int i = 0; i < 20 && viewWithText(grid, name) == null; i++)
            AppHost.settle();
        return tap(main, grid, name);
    }

    protected static Activity click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        return AppHost.follow(activity);
    }

    /** Presses the button with the text in the dialog shown last. */
    protected static Dialog press(String button) {
        return press(ShadowDialog.getLatestDialog(), button);
    }

    protected static Dialog press(Dialog dialog, String button) {
        View view = viewWithText(dialog.getWindow().getDecorView(), button);
        assertNotNull(button, view);
        view.performClick();
        AppHost.settle();
        return dialog;
    }
}
