/*
 * These tests drive the home-screen widget through Robolectric's widget shadow. Logging in gives
 * the widget its user, and waitForHome() waits until the widget's current family has devices and
 * scenes. Each press clicks a view of the rendered widget and then runs widgetservice by hand.
 * shown() reads text from the widget's latest views, and lightSwitch() and gateway.state() read
 * the outcome on the gateway. Voice commands come from the utterance set on SpeechRecognizer,
 * which is cleared after each test. Family cycling is checked through the widget buttons and
 * directly on WidgetFamilyManager.
 */
package com.SmartHome.zhongnan.misc;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Intent;
import android.widget.RemoteViews;
import android.widget.TextView;

import com.SmartHome.zhongnan.HomeBase;
import com.SmartHome.zhongnan.R;
import com.SmartHome.zhongnan.model.WidgetFamilyModel;
import com.SmartHome.zhongnan.model.manager.WidgetFamilyManager;
import com.SmartHome.zhongnan.model.manager.WidgetUserManager;
import com.SmartHome.zhongnan.service.widgetservice;
import com.SmartHome.zhongnan.view.Activity.JSWidget;
import com.SmartHome.zhongnan.view.MainActivity;
import com.iflytek.cloud.SpeechRecognizer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAppWidgetManager;

import java.util.Arrays;

import host.AppHost;
import host.GatewayDevice;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * Registers the shadow below for this class, so updates the app sends to the whole provider become
 * visible through getViewFor(widget).
 */
@Config(shadows = HomeWidgetTest.ProviderUpdates.class)
public class HomeWidgetTest extends HomeBase {
    /** A provider-wide update reaches each of its widgets, as the launcher's widget host does. */
    @Implements(AppWidgetManager.class)
    public static class ProviderUpdates extends ShadowAppWidgetManager {
        @Implementation
        protected void updateAppWidget(ComponentName provider, RemoteViews views) {
            // Forwards to the overload that takes widget ids, covering every id of the provider,
            // including the one createWidget made.
            updateAppWidget(getAppWidgetIds(provider), views);
        }
    }

    /**
     * Used to run widgetservice after the widget is created and after each press.
     */
    private final Services services = new Services();
    private AppWidgetManager widgets;
    /**
     * The id returned by createWidget. press() and shown() read this widget's views through it.
     */
    private int widget;

    @After
    public void quiet() {
        // Clearing the utterance keeps a voice command from one test out of the next.
        SpeechRecognizer.setUtterance(null);
    }

    /**
     * The service runs after the click and settle, so shown() reads views drawn after the press
     * was handled.
     */
    private void press(int button) throws Exception {
        shadowOf(widgets).getViewFor(widget).findViewById(button).performClick();
        AppHost.settle();
        services.run(widgetservice.class);
    }

    /**
     * Reads the view as last rendered for this widget id, so it reflects the most recent update
     * the widget received.
     */
    private String shown(int id) {
        return ((TextView) shadowOf(widgets).getViewFor(widget).findViewById(id)).getText().toString();
    }

    /** Until the widget has loaded 我的家's devices and scenes. */
    private static void waitForHome() {
        // home stays null while the widget has no current user. The loop stops once the family has
        // both devices and scenes, or after 20 settles, without failing.
        WidgetFamilyModel home = null;
        for (int i = 0; i < 20 && (home == null || home.allDevices.isEmpty() || home.scenes.isEmpty()); i++) {
            AppHost.settle();
            home = WidgetUserManager.getWidgetUserManager().getCurrentUserModel() == null ? null
                    : WidgetFamilyManager.getWidgetFamilyManager().getWidgetCurrentFamily();
        }
    }

    /**
     * Waits up to 10 settles for LIGHT's state to carry a switch field. optInt returns 0 if it
     * never appears.
     */
    private int lightSwitch() throws Exception {
        for (int i = 0; i < 10 && !gateway.state(LIGHT).has("switch"); i++)
            AppHost.settle();
        // Because optInt falls back to 0, a light that never reported reads the same as one
        // switched off.
        return gateway.state(LIGHT).optInt("switch");
    }

    @Test
    public void theWidgetSwitchesFamiliesAndTakesVoiceCommands() throws Exception {
        // A second family for the same phone gives the next and before buttons something to move
        // between.
        hosts.cloud.addFamily(PHONE, "父母家");
        // The scene sets LIGHT's switch to 1, and the utterance 执行情景回家 below is expected to run
        // it.
        gateway.addScene("回家_1", new JSONArray().put(new JSONObject().put("mac", LIGHT).put("dev_type", "light_sw_1")
                .put("switch", 1)));
        login();                                            // the app tells the widget who the user is
        waitForHome();
        // The widget is created only after login and the home have loaded. The service run then
        // fills its views.
        widgets = AppWidgetManager.getInstance(RuntimeEnvironment.getApplication());
        widget = shadowOf(widgets).createWidget(JSWidget.class, R.layout.layout_js_app_widget);
        services.run(widgetservice.class);

        press(R.id.next_family);
        assertEquals("当前家庭:父母家", shown(R.id.widget_family_name));
        // Going back from the next family returns to 我的家, which only works if before reverses next
        // for two families.
        press(R.id.before_family);
        assertEquals("当前家庭:我的家", shown(R.id.widget_family_name));
        // After switching back, the loop waits again for 我的家's devices and scenes before voice
        // commands use them.
        waitForHome();

        SpeechRecognizer.setUtterance("执行情景回家");
        press(R.id.btn_speak);
        // The scene turned LIGHT on.
        assertEquals(1, lightSwitch());
        SpeechRecognizer.setUtterance("关闭台灯");
        press(R.id.btn_speak);
        AppHost.settle();
        // The close command brings the same light back from 1 to 0.
        assertEquals(0, lightSwitch());
        // After a command the speech text shows this prompt.
        assertEquals("试试语音按钮", shown(R.id.textView_speak));

        shadowOf(widgets).getViewFor(widget).findViewById(R.id.widget_img).performClick();
        // Tapping the widget image starts MainActivity, read here as the next activity started by
        // the application.
        Intent open = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), open.getComponent().getClassName());
    }

    /** "打开走廊开关" opens the device whose name holds the word for "close". */
    @Test
    public void theWidgetOpensADeviceNamedASwitch() throws Exception {
        // The first gateway is stopped so it can be replaced by one that also has device aa0003,
        // added to the cloud under the name 走廊开关.
        gateway.stop();
        hosts.cloud.addDevice(GATEWAY, "aa0003", "light_sw_1", "走廊开关", roomId);
        gateway = new GatewayDevice(hosts.broker.url(), GATEWAY, new JSONObject().put("type", "light_sw_1").put("mac", LIGHT),
                new JSONObject().put("type", "light_sw_1").put("mac", "aa0003"));
        gateway.cloud = hosts.cloud;
        gateway.start();
        login();
        waitForHome();
        widgets = AppWidgetManager.getInstance(RuntimeEnvironment.getApplication());
        widget = shadowOf(widgets).createWidget(JSWidget.class, R.layout.layout_js_app_widget);
        services.run(widgetservice.class);

        SpeechRecognizer.setUtterance("打开走廊开关");
        press(R.id.btn_speak);
        // Waits up to 10 settles for the new switch to report on before asserting.
        for (int i = 0; i < 10 && gateway.state("aa0003").optInt("switch") != 1; i++)
            AppHost.settle();
        assertEquals(1, gateway.state("aa0003").optInt("switch"));
    }

    @Test
    public void familiesWrapAroundBothWays() {
        WidgetFamilyManager families = WidgetFamilyManager.getWidgetFamilyManager();
        // The manager's list is replaced directly, so no login or widget is involved in this test.
        families.widgetFamilyList.clear();
        families.widgetFamilyList.addAll(Arrays.asList(new WidgetFamilyModel(1, "甲"), new WidgetFamilyModel(2, "乙"),
                new WidgetFamilyModel(3, "丙")));
        // The argument is taken as the family id, matching the first value given to each model.
        families.setWidgetCurrentFamily(3);
        // From the last family, next wraps to the first: 丙 to 甲. Before then wraps back from 甲 to
        // 丙, and then moves to 乙.
        assertEquals("甲", families.nextFamily().getFamilyName());
        assertEquals("丙", families.beforeFamily().getFamilyName());
        assertEquals("乙", families.beforeFamily().getFamilyName());
        // Clearing the sublist from 1 to 3 removes 乙 and 丙, leaving 甲 as the only family.
        families.widgetFamilyList.subList(1, 3).clear();                // one family: it stays
        families.setWidgetCurrentFamily(1);
        assertEquals("甲", families.nextFamily().getFamilyName());
        assertEquals("甲", families.beforeFamily().getFamilyName());
    }
}
