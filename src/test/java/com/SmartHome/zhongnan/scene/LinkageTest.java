package com.SmartHome.zhongnan.scene;

import android.app.Activity;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import com.SmartHome.zhongnan.R;
import com.SmartHome.zhongnan.view.Activity.LinkageDetailActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import host.AppHost;
import host.GatewayDevice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/** Daily → 联动, on the gateway stand-in. */
public class LinkageTest extends ScreenBase {
    static final String PIR = "aa0002";

    @Before
    public void motionSensor() throws Exception {
        // Runs before each test: addDevices restarts the gateway with the light plus this sensor,
        // and registers the sensor with the cloud as 人体感应, the name the condition grid shows.
        addDevices(device("pir", PIR, "人体感应"));
    }

    @Test
    public void browsesViewsAndDeletesALinkage() throws Exception {
        // Seeds a linkage that turns the light on when the sensor reports pir_value 1, from 18:00
        // to 23:00. Its mask 0111110 means Monday to Friday, with Sunday (index 0) and Saturday
        // (index 6) off.
        gateway.addLinkage(new JSONObject().put("linkage_name", "有人开灯").put("mac", LIGHT).put("dev_type", "light_sw_1")
                .put("switch", 1).put("start_time", "18:00").put("end_time", "23:00").put("linkage_day", "0111110")
                .put("condition_dev", new JSONArray().put(new JSONObject().put("mac", PIR).put("dev_type", "pir").put("pir_value", 1))));
        Activity linkages = openDaily("联动");
        ListView list = linkages.findViewById(R.id.lvTimer);
        // The list fills from the gateway after the screen opens, so this settles until there is
        // at least one row or ten tries have passed.
        for (int i = 0; i < 10 && list.getAdapter().getCount() == 0; i++)
            AppHost.settle();
        // The mask 0111110 is rendered as the five weekday labels in order, and the window as
        // start - end.
        assertNotNull(viewWithText(item(list, "有人开灯"), "周一 周二 周三 周四 周五"));
        assertNotNull(viewWithText(item(list, "有人开灯"), "18:00 - 23:00"));

        // Tapping a row opens an options dialog. 编辑联动 leads to the detail page, whose texts
        // combine the name, the sensor with its alarm condition, the action and the window.
        clickItem(list, "有人开灯");
        tapDialog("编辑联动");
        Activity detail = AppHost.follow(linkages);
        assertEquals(LinkageDetailActivity.class, detail.getClass());
        assertTrue(AppHost.texts(detail).containsAll(java.util.Arrays.asList("联动名称：有人开灯",
                "触发条件：人体感应报警", "执行设备：打开台灯", "生效时间段：18:00 - 23:00")));
        detail.findViewById(R.id.ivBack).performClick();

        clickItem(list, "有人开灯");
        // Deleting needs a second confirmation. held then waits until the gateway stores zero
        // linkages, and the row must be gone from the adapter.
        tapDialog("删除联动");
        tapDialog("确定");
        assertEquals(0, held(gateway, "linkages", 0).length());
        assertNull(item(list, "有人开灯"));
    }

    @Test
    public void createsALinkageThatRunsAScene() throws Exception {
        int scene = gateway.addScene("回家_1", SceneTest.lightOn(LIGHT, 1));
        Activity linkages = openDaily("联动");
        // Scene path: 添加情景联动, a confirmation, then 回家 ticked on the scene page before the plus
        // button leads on to the time page.
        Activity scenes = pickHomeScene(linkages);
        scenes.findViewById(R.id.ivPlusScene).performClick();
        Activity time = AppHost.follow(scenes);
        ((EditText) time.findViewById(R.id.name_linkage_edt)).setText("有人回家");
        pickTime(time, R.id.linkage_edit, 18, 0);
        pickTime(time, R.id.end_linkage_edit, 23, 30);
        ((CheckBox) time.findViewById(R.id.cbSat)).setChecked(true);
        ((CheckBox) time.findViewById(R.id.cbSun)).setChecked(true);
        // Saving opens the condition page. Choosing the sensor and 报警时触发 stores the linkage and
        // finishes all three pages, as the isFinishing check below shows.
        time.findViewById(R.id.btnSave).performClick();
        Activity condition = AppHost.follow(time);
        clickItem((GridView) condition.findViewById(R.id.gvDevices), "人体感应");
        tapDialog("报警时触发");

        JSONObject linkage = held(gateway, "linkages", 1).getJSONObject(0);
        assertEquals("有人回家", linkage.getString("linkage_name"));
        assertEquals(scene, linkage.getJSONArray("scene_id").getInt(0));
        assertEquals(PIR, linkage.getJSONArray("condition_dev").getJSONObject(0).getString("mac"));
        assertEquals("18:00", linkage.getString("start_time"));
        assertEquals("23:30", linkage.getString("end_time"));
        // Saturday and Sunday checked give 1000001: Sunday is the first character and Saturday the
        // last, and the list below shows them in that order.
        assertEquals("1000001", linkage.getString("linkage_day"));
        assertTrue(condition.isFinishing() && time.isFinishing() && scenes.isFinishing());
        ListView list = linkages.findViewById(R.id.lvTimer);
        assertNotNull(viewWithText(item(list, "有人回家"), "周日 周六"));
    }

    /** Back from the time page and on again: the scene is linked once, and an empty window is refused. */
    @Test
    public void aSceneConfirmedAgainIsLinkedOnceInAWindowThatRuns() throws Exception {
        int scene = gateway.addScene("回家_1", SceneTest.lightOn(LIGHT, 1));
        Activity linkages = openDaily("联动");
        Activity scenes = pickHomeScene(linkages);
        scenes.findViewById(R.id.ivPlusScene).performClick();
        // The user goes on to the time page once and backs out, and the scene must still be linked
        // only once when the plus button is pressed again.
        AppHost.follow(scenes).onBackPressed();
        scenes.findViewById(R.id.ivPlusScene).performClick();
        Activity time = AppHost.follow(scenes);
        ((EditText) time.findViewById(R.id.name_linkage_edt)).setText("有人回家");
        ((CheckBox) time.findViewById(R.id.cbSat)).setChecked(true);
        pickTime(time, R.id.linkage_edit, 18, 0);
        // Start and end both at 18:00 are refused with a toast, because the start must be strictly
        // earlier than the end.
        pickTime(time, R.id.end_linkage_edit, 18, 0);
        time.findViewById(R.id.btnSave).performClick();
        assertEquals("开始时间需小于结束时间", ShadowToast.getTextOfLatestToast());
        pickTime(time, R.id.end_linkage_edit, 23, 30);
        time.findViewById(R.id.btnSave).performClick();
        Activity condition = AppHost.follow(time);
        clickItem((GridView) condition.findViewById(R.id.gvDevices), "人体感应");
        tapDialog("报警时触发");

        JSONArray linked = held(gateway, "linkages", 1).getJSONObject(0).getJSONArray("scene_id");
        // The whole scene_id array is compared as text, so a duplicate id would appear as a second
        // element.
        assertEquals("[" + scene + "]", linked.toString());
    }

    /** The condition of a device → device linkage is offered only from the action device's gateway. */
    @Test
    public void aDeviceLinkageKeepsBothDevicesOnOneGateway() throws Exception {
        // Adds a second gateway with its own motion sensor, known to the cloud and running on the
        // broker, so the condition page has a device from another gateway to leave out.
        hosts.cloud.addGateway(familyId, "gw0002", "网关2");
        hosts.cloud.addDevice("gw0002", "bb0002", "pir", "走廊感应", roomId);
        GatewayDevice second = new GatewayDevice(hosts.broker.url(), "gw0002",
                new JSONObject().put("type", "pir").put("mac", "bb0002"));
        second.start();
        try {
            Activity linkages = openDaily("联动");
            linkages.findViewById(R.id.ivPlusTimer).performClick();
            tapDialog("添加设备联动");
            Activity action = AppHost.follow(linkages);
            clickItem((GridView) action.findViewById(R.id.gvDevices), "台灯");
            tapDialog("打开");
            Activity time = AppHost.follow(action);
            ((EditText) time.findViewById(R.id.name_linkage_edt)).setText("有人开灯");
            ((CheckBox) time.findViewById(R.id.all_day)).setChecked(true);
            ((CheckBox) time.findViewById(R.id.cbMon)).setChecked(true);
            time.findViewById(R.id.btnSave).performClick();
            Activity condition = AppHost.follow(time);
            GridView devices = condition.findViewById(R.id.gvDevices);
            // The condition grid leaves out both the sensor on the other gateway and the action
            // device itself.
            assertNull(item(devices, "走廊感应"));
            assertNull(item(devices, "台灯"));
            clickItem(devices, "人体感应");
            tapDialog("报警时触发");

            JSONObject linkage = held(gateway, "linkages", 1).getJSONObject(0);
            // The linkage is stored only on the light's gateway, and the second gateway receives
            // none.
            assertEquals(0, second.linkages().length());
            assertEquals(LIGHT, linkage.getString("mac"));
            assertEquals(1, linkage.getInt("switch"));
            assertEquals("00:00", linkage.getString("start_time"));
            assertEquals("23:59", linkage.getString("end_time"));
            assertEquals("0100000", linkage.getString("linkage_day"));
        } finally {
            second.stop();
        }
    }

    /** The window must run forwards and at least one day be chosen before the condition is picked. */
    @Test
    public void aLinkageNeedsAnOrderedWindowAndADay() throws Exception {
        Activity linkages = openDaily("联动");
        linkages.findViewById(R.id.ivPlusTimer).performClick();
        tapDialog("添加设备联动");
        Activity action = AppHost.follow(linkages);
        clickItem((GridView) action.findViewById(R.id.gvDevices), "台灯");
        tapDialog("关闭");
        Activity time = AppHost.follow(action);
        ((EditText) time.findViewById(R.id.name_linkage_edt)).setText("晚上关灯");
        // A start of 23:00 after an end of 18:00 is refused before the day check runs. Once the
        // window is fixed, the missing day is reported instead.
        pickTime(time, R.id.linkage_edit, 23, 0);
        pickTime(time, R.id.end_linkage_edit, 18, 0);
        time.findViewById(R.id.btnSave).performClick();
        assertEquals("开始时间需小于结束时间", ShadowToast.getTextOfLatestToast());
        pickTime(time, R.id.end_linkage_edit, 23, 30);
        time.findViewById(R.id.btnSave).performClick();
        assertEquals("请选择生效日期", ShadowToast.getTextOfLatestToast());
        // Following the time page yields the same page, so no condition page was opened.
        assertSame(time, AppHost.follow(time));
    }

    /** Starts a scene linkage from the list and ticks the scene 回家 on the scene page. */
    private Activity pickHomeScene(Activity linkages) {
        linkages.findViewById(R.id.ivPlusTimer).performClick();
        tapDialog("添加情景联动");
        tapDialog("确定");
        Activity scenes = AppHost.follow(linkages);
        clickItem((GridView) scenes.findViewById(R.id.gvScene), "回家");
        return scenes;
    }
}
