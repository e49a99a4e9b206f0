package com.SmartHome.zhongnan.scene;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.PopupWindow;

import com.SmartHome.zhongnan.R;
import com.SmartHome.zhongnan.ShortCutService;
import com.SmartHome.zhongnan.model.SceneModel;
import com.SmartHome.zhongnan.view.Activity.AddSceneDevActivity;
import com.SmartHome.zhongnan.view.MainActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import host.AppHost;
import host.GatewayDevice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The Scene tab, on the gateway stand-in. */
public class SceneTest extends ScreenBase {

    /**
     * Builds the dev_dat array for one single-switch light with switch set to on (1) or off (0).
     * The linkage and timer tests reuse it.
     */
    static JSONArray lightOn(String mac, int on) throws Exception {
        return new JSONArray().put(new JSONObject().put("mac", mac).put("dev_type", "light_sw_1").put("switch", on));
    }

    /** The main screen on its Scene tab. */
    MainActivity sceneTab() throws Exception {
        MainActivity main = login();
        main.findViewById(R.id.rbTabScene).performClick();
        AppHost.settle();
        // the gateway's scenes come in over MQTT after the login
        GridView grid = main.findViewById(R.id.gvScene);
        // Polls until the grid has at least as many tiles as the gateway holds scenes, or ten
        // settles have passed.
        for (int i = 0; i < 10 && grid.getAdapter().getCount() < gateway.scenes().length(); i++)
            AppHost.settle();
        return main;
    }

    @Test
    public void runsASceneAfterConfirming() throws Exception {
        gateway.addScene("回家_1", lightOn(LIGHT, 1));
        MainActivity main = sceneTab();
        GridView grid = main.findViewById(R.id.gvScene);
        // The picture on the tile starts the run. 确定 confirms it, and switchOf then waits for the
        // light's switch to reach 1.
        item(grid, "回家").findViewById(R.id.ivPic).performClick();
        tapDialog("确定");
        assertEquals(1, switchOf(gateway, LIGHT, 1));
    }

    @Test
    public void createsAndEditsAScene() throws Exception {
        MainActivity main = sceneTab();
        main.findViewById(R.id.ivPlusScene).performClick();
        Activity add = AppHost.follow(main);
        ((EditText) add.findViewById(R.id.etSceneName)).setText("晚安");
        // Picks the item at position 2 of the icon grid; with this choice the saved scene is named
        // 晚安_3.
        clickItem((GridView) add.findViewById(R.id.gvAddScene), 2);
        add.findViewById(R.id.btnSave).performClick();
        Activity devs = AppHost.follow(add);
        assertEquals(AddSceneDevActivity.class, devs.getClass());
        clickItem((GridView) devs.findViewById(R.id.gvSceneDev), "台灯");
        // 关闭 adds the light as off, which is stored as switch 0 in dev_dat. held below waits until
        // the gateway holds exactly one scene.
        tapDialog("关闭");
        devs.findViewById(R.id.btnSave).performClick();
        AppHost.settle();
        assertTrue(devs.isFinishing());
        JSONObject scene = held(gateway, "scenes", 1).getJSONObject(0);
        assertEquals("晚安_3", scene.getString("scene_name"));
        assertEquals(0, scene.getJSONArray("dev_dat").getJSONObject(0).getInt("switch"));
        GridView grid = main.findViewById(R.id.gvScene);
        assertNotNull(item(grid, "晚安"));

        // edit: menu → 编辑场景 → tap the scene; the light is now switched on, under a new name
        main.findViewById(R.id.ivMenuScene).performClick();
        tapDialog("编辑场景");
        // In edit mode, tapping the tile's picture opens the add page prefilled with the name
        // without its suffix.
        item(grid, "晚安").findViewById(R.id.ivPic).performClick();
        add = AppHost.follow(main);
        assertEquals("晚安", ((EditText) add.findViewById(R.id.etSceneName)).getText().toString());
        ((EditText) add.findViewById(R.id.etSceneName)).setText("睡觉");
        add.findViewById(R.id.btnSave).performClick();
        devs = AppHost.follow(add);
        // The light is first removed from the close gallery, then added again from the device grid
        // as on. The scene keeps suffix 3 under its new name.
        clickItem((AdapterView<?>) devs.findViewById(R.id.galleryClose), "台灯");
        clickItem((GridView) devs.findViewById(R.id.gvSceneDev), "台灯");
        tapDialog("打开");
        devs.findViewById(R.id.btnSave).performClick();
        // Waits until the renamed tile appears and the old one is gone, because the update arrives
        // after the save.
        for (int i = 0; i < 10 && (item(grid, "睡觉") == null || item(grid, "晚安") != null); i++)
            AppHost.settle();
        assertNotNull(item(grid, "睡觉"));
        assertNull(item(grid, "晚安"));
        scene = held(gateway, "scenes", 1).getJSONObject(0);
        assertEquals("睡觉_3", scene.getString("scene_name"));
        assertEquals(1, scene.getJSONArray("dev_dat").getJSONObject(0).getInt("switch"));
    }

    @Test
    public void deletesScenesAndShowsTheDetails() throws Exception {
        gateway.addScene("回家_1", lightOn(LIGHT, 1));
        gateway.addScene("离家_2", lightOn(LIGHT, 0));
        MainActivity main = sceneTab();
        GridView grid = main.findViewById(R.id.gvScene);
        main.findViewById(R.id.ivMenuScene).performClick();
        tapDialog("场景详情");
        // 场景详情 shows a popup window, which Robolectric records as the latest popup. Its back icon
        // dismisses it.
        PopupWindow detail = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(detail.isShowing());
        detail.getContentView().findViewById(R.id.ivSceneBack).performClick();
        assertFalse(detail.isShowing());

        main.findViewById(R.id.ivMenuScene).performClick();
        tapDialog("删除场景");
        // In delete mode, tapping a tile selects it and ivOK sends the deletion, after which only
        // 回家_1 must remain.
        item(grid, "离家").findViewById(R.id.ivPic).performClick();
        main.findViewById(R.id.ivOK).performClick();
        AppHost.settle();
        assertEquals(1, held(gateway, "scenes", 1).length());
        assertEquals("回家_1", gateway.scenes().getJSONObject(0).getString("scene_name"));
        assertNull(item(grid, "离家"));
        assertNotNull(item(grid, "回家"));
    }

    @Test
    public void aShortcutRunsTheSceneFromTheLauncher() throws Exception {
        gateway.addScene("回家_1", lightOn(LIGHT, 1));
        MainActivity main = sceneTab();
        main.findViewById(R.id.ivMenuScene).performClick();
        tapDialog("添加到桌面");
        item((GridView) main.findViewById(R.id.gvScene), "回家").findViewById(R.id.ivPic).performClick();
        main.findViewById(R.id.ivOK).performClick();
        tapDialog("确定");
        Intent install = null;
        // Keeps the last INSTALL_SHORTCUT broadcast sent so far.
        for (Intent sent : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents())
            if ("com.android.launcher.action.INSTALL_SHORTCUT".equals(sent.getAction()))
                install = sent;
        assertEquals("回家", install.getStringExtra(Intent.EXTRA_SHORTCUT_NAME));

        // the launcher icon: ShortcutActivity hands the scene to ShortCutService and closes
        Activity shortcut = AppHost.start((Intent) install.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT));
        assertTrue(shortcut.isFinishing());
        Intent service;
        // Skips other started services until the intent for ShortCutService comes up.
        do {
            service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        } while (!ShortCutService.class.getName().equals(service.getComponent().getClassName()));
        // Robolectric does not run a started service by itself, so the service is built from that
        // intent and given one start command by hand.
        ShortCutService running = Robolectric.buildService(ShortCutService.class, service).create().startCommand(0, 1).get();
        // the service connects and sends on its own thread, then stops itself
        for (int i = 0; i < 30 && !shadowOf(running).isStoppedBySelf(); i++)
            AppHost.settle();
        assertEquals(1, switchOf(gateway, LIGHT, 1));
    }

    /** A scene named alike on two gateways is one tile: running or deleting it reaches both. */
    @Test
    public void aSceneSpanningTwoGatewaysRunsAndGoesOnBoth() throws Exception {
        // Adds a second gateway with its own light, registered with the cloud in the same family
        // and room.
        hosts.cloud.addGateway(familyId, "gw0002", "网关2");
        hosts.cloud.addDevice("gw0002", "bb0001", "light_sw_1", "吊灯", roomId);
        GatewayDevice second = new GatewayDevice(hosts.broker.url(), "gw0002",
                new JSONObject().put("type", "light_sw_1").put("mac", "bb0001"));
        second.start();
        try {
            gateway.addScene("回家_1", lightOn(LIGHT, 1));
            second.addScene("回家_1", lightOn("bb0001", 1));
            MainActivity main = sceneTab();
            GridView grid = main.findViewById(R.id.gvScene);
            // Waits until the first tile's SceneModel holds both gateways' scenes in listBase; the
            // grid must then still show a single tile.
            for (int i = 0; i < 10 && ((SceneModel) grid.getAdapter().getItem(0)).listBase.size() < 2; i++)
                AppHost.settle();
            assertEquals(1, grid.getAdapter().getCount());
            item(grid, "回家").findViewById(R.id.ivPic).performClick();
            tapDialog("确定");
            // One run switches on the light on each gateway.
            assertEquals(1, switchOf(gateway, LIGHT, 1));
            assertEquals(1, switchOf(second, "bb0001", 1));

            main.findViewById(R.id.ivMenuScene).performClick();
            tapDialog("删除场景");
            item(grid, "回家").findViewById(R.id.ivPic).performClick();
            main.findViewById(R.id.ivOK).performClick();
            AppHost.settle();
            // Deleting the tile removes the scene from both gateways.
            assertEquals(0, held(gateway, "scenes", 0).length());
            assertEquals(0, held(second, "scenes", 0).length());
            assertNull(item(grid, "回家"));
        } finally {
            second.stop();
        }
    }
}
