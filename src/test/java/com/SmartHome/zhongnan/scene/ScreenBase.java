package com.SmartHome.zhongnan.scene;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.app.Instrumentation;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TimePicker;

import androidx.test.platform.app.InstrumentationRegistry;

import com.SmartHome.zhongnan.HomeBase;
import com.SmartHome.zhongnan.R;
import com.SmartHome.zhongnan.view.MainActivity;

import org.json.JSONArray;
import org.json.JSONObject;

import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import org.junit.After;
import org.robolectric.shadows.ShadowDialog;

import host.AppHost;
import host.GatewayDevice;

import static org.junit.Assert.assertNotNull;

/** A logged-in home whose main screen is closed after each test, and the taps the screens share. */
public abstract class ScreenBase extends HomeBase {
    protected MainActivity main;

    @Override
    protected MainActivity login() {
        main = super.login();
        return main;
    }

    /**
     * The user closes the app. The app's managers and EventBus outlive a test, so an open main
     * screen would still take the next test's events.
     */
    @After
    public void closeApp() {
        if (main == null || main.isDestroyed())
            return;
        Instrumentation instrumentation = InstrumentationRegistry.getInstrumentation();
        instrumentation.callActivityOnPause(main);
        instrumentation.callActivityOnStop(main);
        instrumentation.callActivityOnDestroy(main);
    }

    /**
     * The gateway comes back with the home's light and these devices {type, mac, name, room (else
     * the main room), state keys}, known to the cloud too.
     */
    protected void addDevices(JSONObject... devices) throws Exception {
        gateway.stop();
        JSONObject[] all = new JSONObject[devices.length + 1];
        all[0] = new JSONObject().put("type", "light_sw_1").put("mac", LIGHT);
        for (int i = 0; i < devices.length; i++) {
            hosts.cloud.addDevice(GATEWAY, devices[i].getString("mac"), devices[i].getString("type"),
                    devices[i].getString("name"), devices[i].optInt("room", roomId));
            all[i + 1] = new JSONObject(devices[i].toString());
            all[i + 1].remove("name");
            all[i + 1].remove("room");
        }
        gateway = new GatewayDevice(hosts.broker.url(), GATEWAY, all);
        gateway.cloud = hosts.cloud;
        gateway.start();
    }

    protected static JSONObject device(String type, String mac, String name) throws Exception {
        return new JSONObject().put("type", type).put("mac", mac).put("name", name);
    }

    /** What the gateway holds ("scenes", "timers" or "linkages") once it holds n of them (up to ~10 s). */
    protected static JSONArray held(GatewayDevice gateway, String what, int n) {
        JSONArray held = null;
        for (int i = 0; i < 10; i++) {
            held = what.equals("scenes") ? gateway.scenes() : what.equals("timers") ? gateway.timers() : gateway.linkages();
            if (held.length() == n)
                break;
            AppHost.settle();
        }
        return held;
    }

    /** A device's "switch" once it is the expected value (up to ~10 s). */
    protected static int switchOf(GatewayDevice gateway, String mac, int expected) throws Exception {
        for (int i = 0; i < 10 && gateway.state(mac).getInt("switch") != expected; i++)
            AppHost.settle();
        return gateway.state(mac).getInt("switch");
    }

    /** A form POST to the cloud stand-in, as the app's NetManager makes it. */
    protected static void cloud(String method, Object... params) throws Exception {
        StringBuilder form = new StringBuilder();
        for (int i = 0; i + 1 < params.length; i += 2)
            form.append(i > 0 ? "&" : "").append(params[i]).append('=')
                    .append(URLEncoder.encode(String.valueOf(params[i + 1]), "UTF-8"));
        HttpURLConnection conn = (HttpURLConnection) new URL(System.getProperty("zhongnan.cloud") + "/api/" + method)
                .openConnection();
        conn.setDoOutput(true);
        conn.getOutputStream().write(form.toString().getBytes("UTF-8"));
        conn.getInputStream().close();
    }

    /** Logs in and opens a Daily-tab entry (联动, 定时, ...). */
    protected Activity openDaily(String entry) {
        login();
        main.findViewById(R.id.rbTabDaily).performClick();
        AppHost.settle();
        viewWithText(main.getWindow().getDecorView(), entry).performClick();
        return AppHost.follow(main);
    }

    /** Sets the time on the picker dialog the button opens and confirms it. */
    protected static void pickTime(Activity activity, int button, int hour, int minute) {
        activity.findViewById(button).performClick();
        AppHost.settle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        TimePicker picker = find(dialog.getWindow().getDecorView(), TimePicker.class);
        picker.setHour(hour);
        picker.setMinute(minute);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppHost.settle();
    }

    protected static <T extends View> T find(View root, Class<T> type) {
        if (type.isInstance(root))
            return type.cast(root);
        if (root instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T found = find(((ViewGroup) root).getChildAt(i), type);
                if (found != null)
                    return found;
            }
        return null;
    }

    /** The view the adapter draws for the item showing this text, or null. */
    protected static View item(AdapterView<?> list, String text) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View view = list.getAdapter().getView(i, null, list);
            if (viewWithText(view, text) != null)
                return view;
        }
        return null;
    }

    /** Taps the item showing this text (or, for a number, the item at that position). */
    protected static void clickItem(AdapterView<?> list, Object text) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View view = list.getAdapter().getView(i, null, list);
            if (text.equals(i) || viewWithText(view, String.valueOf(text)) != null) {
                list.performItemClick(view, i, list.getAdapter().getItemId(i));
                AppHost.settle();
                return;
            }
        }
        throw new AssertionError("no item " + text);
    }

    /** Taps the view with this text on the latest dialog. */
    protected static void tapDialog(String text) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        View button = viewWithText(dialog.getWindow().getDecorView(), text);
        assertNotNull(text, button);
        button.performClick();
        AppHost.settle();
    }
}
