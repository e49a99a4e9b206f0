package com.SmartHome.zhongnan;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.SmartHome.zhongnan.util.Manager.MqttManager;
import com.SmartHome.zhongnan.view.MainActivity;

import org.eclipse.paho.client.mqttv3.MqttClient;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;

import host.AppHost;
import host.GatewayDevice;
import host.Hosts;

import static org.junit.Assert.assertEquals;

/**
 * A user's home on the stand-ins, reached as a user does: the app started from its launcher and
 * logged in. The family "我的家" has a gateway with a one-way light "台灯" in its main room "客厅".
 */
@RunWith(RobolectricTestRunner.class)
public abstract class HomeBase {
    protected static final String PHONE = "13800000001", PASSWORD = "secret1";
    protected static final String GATEWAY = "gw0001", LIGHT = "aa0001";
    protected Hosts hosts;
    protected GatewayDevice gateway;
    protected int familyId, roomId;

    @Before
    public void startHome() throws Exception {
        AppHost.freshProcess();
        hosts = new Hosts().start();
        hosts.cloud.registerUser(PHONE, PASSWORD, "小明");
        familyId = hosts.cloud.addFamily(PHONE, "我的家");
        roomId = hosts.cloud.mainRoom(familyId);
        hosts.cloud.addGateway(familyId, GATEWAY, "网关");
        hosts.cloud.addDevice(GATEWAY, LIGHT, "light_sw_1", "台灯", roomId);
        gateway = new GatewayDevice(hosts.broker.url(), GATEWAY,
                new JSONObject().put("type", "light_sw_1").put("mac", LIGHT));
        gateway.cloud = hosts.cloud;
        gateway.start();
    }

    @After
    public void stopHome() throws Exception {
        try {
            gateway.stop();
        } finally {
            hosts.stop();
        }
    }

    /** Logs in from the login screen that the launcher opens; returns the main screen once the app is quiet. */
    protected MainActivity login() {
        return login(PHONE, PASSWORD);
    }

    protected MainActivity login(String phone, String password) {
        Activity login = AppHost.launch();
        ((Spinner) login.findViewById(R.id.spCountry)).setSelection(1);
        ((EditText) login.findViewById(R.id.etTel)).setText(phone);
        ((EditText) login.findViewById(R.id.etPassword)).setText(password);
        login.findViewById(R.id.btnLogin).performClick();
        Activity main = AppHost.follow(login);
        assertEquals(MainActivity.class, main.getClass());
        untilQuiet((MainActivity) main, false);
        return (MainActivity) main;
    }

    /**
     * Runs the app until it is quiet after login: its MQTT client connected, and the IR one where
     * the app has made it (or, with ir, once it has), no reconnection going on and nothing loading
     * (what the app itself waits for before a logout), for two checks in a row. A client that
     * connects late makes the app reconnect and load the family again, its loading dialog over
     * whatever a test has opened by then and its IR centres unheard until they report again.
     */
    protected static void untilQuiet(MainActivity main, boolean ir) {
        for (int i = 0, calm = 0; i < 30 && calm < 2; i++) {
            calm = connected(ir) && main.getProgressCount() == 0 && main.getStoreFragment().getLoadTimes() == 0 ? calm + 1 : 0;
            if (calm < 2)
                AppHost.settle();
        }
    }

    private static boolean connected(boolean needIr) {
        try {
            MqttManager mqtt = MqttManager.getMqttManager();
            Field ir = MqttManager.class.getDeclaredField("IRmqttClient"), reconnecting = MqttManager.class.getDeclaredField("isReconnecting");
            ir.setAccessible(true);
            reconnecting.setAccessible(true);
            return mqtt.isCoonected() && (ir.get(mqtt) == null ? !needIr : ((MqttClient) ir.get(mqtt)).isConnected())
                    && !reconnecting.getBoolean(mqtt);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** The first visible view under root whose text is the given one. */
    protected static View viewWithText(View root, String text) {
        if (root.getVisibility() == View.VISIBLE && root instanceof TextView
                && text.equals(((TextView) root).getText().toString()))
            return root;
        if (root instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = viewWithText(((ViewGroup) root).getChildAt(i), text);
                if (found != null)
                    return found;
            }
        return null;
    }
}
