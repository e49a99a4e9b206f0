/*
 * Drives the app through gateway flows against simulated hosts: adding a scanned gateway to the
 * current family or to a new one, rejecting unsuitable codes, and showing and maintaining a
 * gateway's page. It also covers a forced firmware update and joining Wi-Fi through the gateway's
 * web page. Each test logs in, lets the app settle, acts on views, then checks both the screen and
 * the cloud's own records, read back through cloudGateways. Extra hosts a test starts are kept in
 * fields, so stopOthers can stop them after the test whether or not it passed.
 */
package com.SmartHome.zhongnan.gateway;

import android.app.Activity;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.SmartHome.zhongnan.R;
import com.SmartHome.zhongnan.device.DeviceHome;
import com.SmartHome.zhongnan.device.Ui;
import com.SmartHome.zhongnan.model.manager.UserManager;
import com.SmartHome.zhongnan.view.Activity.AddGatewayActivity;
import com.SmartHome.zhongnan.view.Activity.GatewayInfoActivity;
import com.SmartHome.zhongnan.view.MainActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;

import java.net.ServerSocket;

import host.AppHost;
import host.GatewayDevice;
import host.GatewayWebPage;

import static com.SmartHome.zhongnan.device.Ui.click;
import static com.SmartHome.zhongnan.device.Ui.dialog;
import static com.SmartHome.zhongnan.device.Ui.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Adding, keeping and connecting gateways. */
public class GatewayTest extends DeviceHome {
    /**
     * A second simulated gateway, created only by the scan test; it stays null in the others,
     * which stopOthers checks for.
     */
    private GatewayDevice second;
    /**
     * The gateway's simulated web page, set only by the Wi-Fi test.
     */
    private GatewayWebPage page;

    @After
    public void stopOthers() throws Exception {
        if (second != null)
            second.stop();
        if (page != null)
            page.stop();
    }

    /**
     * Reads the shown text of a TextView on the given screen; the cast fails if the id names some
     * other kind of view.
     */
    private String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /** The family's gateways as the cloud lists them: uuid → name. */
    private JSONObject cloudGateways(int family) throws Exception {
        JSONObject names = new JSONObject();
        // The cloud's getGateway reply holds a gateway_list array; each entry's uuid becomes a
        // key, so a test can check one gateway's name with optString, which yields an empty string
        // while that uuid is absent.
        JSONArray list = Ui.cloud("getGateway", "family_id", family).getJSONArray("gateway_list");
        for (int i = 0; i < list.length(); i++)
            names.put(list.getJSONObject(i).getString("uuid"), list.getJSONObject(i).getString("name"));
        return names;
    }

    /** Manage → 网关 → the gateway. */
    private GatewayInfoActivity gatewayInfo(MainActivity main, String name) {
        // Opens the gateway list from the manage screen, clicks the row with the given name and
        // returns the activity that click started; the cast fails if some other activity opened.
        Activity list = Ui.manage(main, R.id.btnManageGateway);
        Ui.clickItem(list.findViewById(R.id.lvPullable), name);
        return (GatewayInfoActivity) AppHost.follow(list);
    }

    @Test
    public void scannedGatewayGoesIntoAnExistingOrANewFamily() throws Exception {
        // The scanned gateway is wired to the test's broker and cloud and started before login, so
        // it is already running when its code is scanned.
        second = new GatewayDevice(hosts.broker.url(), "gw0002");
        second.cloud = hosts.cloud;
        second.start();
        MainActivity main = login();
        AppHost.settle();
        // The QR payload has type gw with a uuid and mac; for this uuid it leads to the add page,
        // as the next assertion checks.
        Ui.scan(main, "{\"type\":\"gw\",\"uuid\":\"gw0002\",\"mac\":\"00124b0002\"}");
        Activity add = AppHost.follow(main);
        assertEquals(AddGatewayActivity.class, add.getClass());
        ((EditText) add.findViewById(R.id.etGatewayName)).setText("卧室网关");
        // No family option is changed here, so the gateway goes into the current family, which the
        // cloud check below reads through familyId.
        add.findViewById(R.id.btnFirstAddGateway).performClick();
        // the family is refreshed and the gateway list shows the new gateway, whose page it opens
        Activity list = Ui.next(add);
        // Both waits poll: first for the cloud's record of the name, then for the list row,
        // because the list only shows it after its refresh.
        waitFor(() -> "卧室网关".equals(cloudGateways(familyId).optString("gw0002")));
        waitFor(() -> Ui.row(list.findViewById(R.id.lvPullable), "卧室网关") != null);
        Ui.clickItem(list.findViewById(R.id.lvPullable), "卧室网关");
        Activity info = AppHost.follow(list);
        assertEquals(GatewayInfoActivity.class, info.getClass());
        // The info page shows the uuid taken from the scanned code.
        assertEquals("gw0002", text(info, R.id.tvGatewayUuid));

        // A second code with only a uuid; no simulated device runs for gw0003, yet the add still
        // reaches the cloud, as checked at the end.
        Ui.scan(main, "{\"type\":\"gw\",\"uuid\":\"gw0003\"}");
        add = AppHost.follow(main);
        ((EditText) add.findViewById(R.id.etGatewayName)).setText("别墅网关");
        // rbInput selects creating a new family; its name field is filled only after the UI
        // settles.
        add.findViewById(R.id.rbInput).performClick();
        AppHost.settle();
        ((EditText) add.findViewById(R.id.etFamilyName)).setText("别墅");
        add.findViewById(R.id.btnFirstAddGateway).performClick();
        AppHost.settle();
        int uid = UserManager.getUserManager().getCurrentUser(main).uid;
        JSONArray families = Ui.cloud("getFamily", "uid", uid).getJSONArray("my_family_list");
        // The last entry of my_family_list is taken as the family just created.
        JSONObject villa = families.getJSONObject(families.length() - 1);
        assertEquals("别墅", villa.getString("name"));
        assertEquals("别墅网关", cloudGateways(villa.getInt("id")).optString("gw0003"));
    }

    @Test
    public void aCodeOfAnotherKindOrATakenGatewayOpensNoAddPage() throws Exception {
        MainActivity main = login();
        AppHost.settle();
        // GATEWAY is a gateway the test family already has, so its code shows the become-child
        // prompt instead of an add page.
        Ui.scan(main, "{\"type\":\"gw\",\"uuid\":\"" + GATEWAY + "\"}");
        assertTrue(Ui.shown(main.getString(R.string.tv_become_child)));
        // A camera code is not accepted here: an error toast shows and the check after it still
        // finds MainActivity rather than a new page.
        Ui.scan(main, "{\"type\":\"camera\",\"id\":\"7\"}");
        assertTrue(Ui.toasted(main.getString(R.string.error_code)));
        assertEquals(MainActivity.class, AppHost.follow(main).getClass());
    }

    @Test
    public void gatewayPageShowsItsDetailsAndMaintainsIt() throws Exception {
        // The gateway reports v1.2.0 while the cloud offers 1.3.0 with a minimum of 1.0.0, so the
        // update is offered but not required.
        gateway.fwVer = "v1.2.0";
        hosts.cloud.publish("gateway15", new JSONObject().put("url", "http://127.0.0.1/fw.bin")
                .put("new_version", "1.3.0").put("min_version", "1.0.0").put("md5", "abc"));
        MainActivity main = login();
        AppHost.settle();
        GatewayInfoActivity info = gatewayInfo(main, "网关");
        assertEquals(main.getString(R.string.tv_gateway_online), text(info, R.id.tvGatewayOnline));
        // The page shows the version without its leading v: v1.2.0 reads as 1.2.0.
        assertEquals("1.2.0", text(info, R.id.tvSoftwareVer));
        assertEquals(gateway.routerMac, text(info, R.id.tvGatewayRouterMac));

        info.findViewById(R.id.ivEditGatewayName).performClick();
        ((EditText) dialog().findViewById(R.id.etGatewayName)).setText("主网关");
        click("确定");
        // The wait needs both the cloud record and the page's title to carry the new name.
        waitFor(() -> "主网关".equals(cloudGateways(familyId).optString(GATEWAY)) && "主网关".equals(text(info, R.id.tvGatewayName)));

        // Changing the simulated gateway's router MAC and then refreshing shows that the page
        // reads the value again instead of keeping the old one.
        gateway.routerMac = "00:00:00:00:00:02";
        info.findViewById(R.id.btnRefreshGateway).performClick();
        waitFor(() -> "00:00:00:00:00:02".equals(text(info, R.id.tvGatewayRouterMac)));

        info.findViewById(R.id.btnRestartGateway).performClick();
        waitFor(() -> Ui.toasted(main.getString(R.string.gateway_restarting)));

        // The update asks to confirm the found version, then toasts; finishUpdate makes the device
        // report v1.3.0, and the page then shows 1.3.0.
        info.findViewById(R.id.btnUpdateGateway).performClick();
        waitFor(() -> Ui.shown("检查到新版本"));
        click("确定");
        waitFor(() -> Ui.toasted(main.getString(R.string.gateway_updating)));
        gateway.finishUpdate("v1.3.0");
        waitFor(() -> "1.3.0".equals(text(info, R.id.tvSoftwareVer)));

        // Deleting needs a confirmation; afterwards the page finishes and the uuid leaves the
        // cloud's list.
        info.findViewById(R.id.btnDeleteGateway).performClick();
        click("确定");
        waitFor(() -> info.isFinishing() && !cloudGateways(familyId).has(GATEWAY));
        assertTrue(Ui.toasted(main.getString(R.string.gateway_delete_done)));
    }

    @Test
    public void aGatewayBelowTheMinimumFirmwareMustBeUpdated() throws Exception {
        // Same firmware as above, but min_version 1.2.5 is above 1.2.0, so the update cannot be
        // skipped.
        gateway.fwVer = "v1.2.0";
        hosts.cloud.publish("gateway15", new JSONObject().put("url", "http://127.0.0.1/fw.bin")
                .put("new_version", "1.3.0").put("min_version", "1.2.5").put("md5", "abc"));
        MainActivity main = login();
        AppHost.settle();
        // the first-run guide's three steps, then main's delayed firmware check
        for (int i = 0; i < 3; i++) {
            // Each round sends an ACTION_UP at (1,1) to the topmost child of the content view,
            // where the current guide step sits.
            ViewGroup content = main.findViewById(android.R.id.content);
            content.getChildAt(content.getChildCount() - 1)
                    .dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_UP, 1, 1, 0));
            Ui.pass(100);
        }
        // Advances 16 s of clock so that the delayed firmware check runs.
        Ui.pass(16000);
        waitFor(() -> Ui.shown("确定"));
        // A required update offers only 确定; a 取消 button would let the user skip it.
        assertFalse("no way around the update", Ui.shown("取消"));
        click("确定");
        waitFor(() -> Ui.toasted(main.getString(R.string.gateway_updating)));
        // its page points at the update button and holds Back until it is used
        GatewayInfoActivity info = gatewayInfo(main, "网关");
        Ui.pass(1500);
        // Half a second and more after opening, onKeyDown returning true means Back was consumed,
        // and the page must not be finishing.
        assertTrue(info.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertFalse(info.isFinishing());
    }

    @Test
    public void gatewayJoinsAWifiNetworkThroughItsWebPage() throws Exception {
        // The page is built with three strings, the last two being the networks it lists; start
        // returns the host:port the app is told to use.
        page = new GatewayWebPage("admin", "家里WiFi", "邻居WiFi");
        String address = page.start();
        MainActivity main = login();
        AppHost.settle();
        GatewayInfoActivity info = gatewayInfo(main, "网关");
        info.findViewById(R.id.btnGatewayConnetWifi).performClick();
        ((EditText) dialog().findViewById(R.id.etWifiIP)).setText(address);
        click(main.getString(R.string.btn_connect_wifi));
        // Waits until the row of the second network is listed, then picks the first; each row
        // carries the WIFI名称： prefix.
        waitFor(() -> Ui.row(dialog().getWindow().getDecorView(), "WIFI名称：邻居WiFi") != null);
        Ui.clickItem(dialog().getWindow().getDecorView(), "WIFI名称：家里WiFi");
        ((EditText) dialog().findViewById(R.id.etFingerPw)).setText("12345678");
        click("确定");
        // getJoinedNetwork stays null until the page gets a join request; its ssid and key must
        // match the picked row and the typed password.
        waitFor(() -> page.getJoinedNetwork() != null);
        assertEquals("家里WiFi", page.getJoinedNetwork().getString("ssid"));
        assertEquals("12345678", page.getJoinedNetwork().getString("key"));
        waitFor(() -> Ui.toasted(main.getString(R.string.gateway_wifi_ok)));
    }

    @Test
    public void aWrongAddressOrASilentPageEndsTheSetupWithANotice() throws Exception {
        MainActivity main = login();
        AppHost.settle();
        GatewayInfoActivity info = gatewayInfo(main, "网关");
        // Both sockets bind port 0 on loopback with a backlog of 1, so the system picks free
        // ports; try-with-resources closes silent at the end.
        try (ServerSocket closed = new ServerSocket(0, 1, java.net.InetAddress.getByName("127.0.0.1"));
             ServerSocket silent = new ServerSocket(0, 1, java.net.InetAddress.getByName("127.0.0.1"))) {
            int port = closed.getLocalPort();
            // Closing the first socket right after reading its port leaves that port with no
            // listener, so a connection there is refused.
            closed.close();
            // nothing answers there: "404"
            connect(info, "127.0.0.1:" + port);
            waitFor(() -> Ui.shown(main.getString(R.string.gateway_disconnect_wifi)));
            // something takes the call but never answers: "-1"
            connect(info, "127.0.0.1:" + silent.getLocalPort());
            // Up to 100 rounds of 200 ms real sleep plus 10 ms of looper time, about 20 s in all,
            // before the timeout notice must be shown.
            for (int i = 0; i < 100 && !Ui.shown(main.getString(R.string.connect_timeout_wifi)); i++) {
                Thread.sleep(200);
                Ui.pass(10);
            }
            assertTrue(Ui.shown(main.getString(R.string.connect_timeout_wifi)));
        }
    }

    /**
     * Opens the Wi-Fi dialog, types the address and presses connect, without waiting for any
     * result.
     */
    private static void connect(GatewayInfoActivity info, String address) {
        info.findViewById(R.id.btnGatewayConnetWifi).performClick();
        ((EditText) dialog().findViewById(R.id.etWifiIP)).setText(address);
        click(info.getString(R.string.btn_connect_wifi));
    }
}
