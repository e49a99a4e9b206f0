/*
 * Adds a sub-device to the gateway in two ways: by scanning its QR code and naming it, or by
 * opening a pairing mode from the "+" menu. In both cases, gateway.press acts for the user
 * pressing the device's button, and the test waits until the gateway state, the cloud list and the
 * room grid all show the new device.
 */
package com.SmartHome.zhongnan.device;

import android.widget.EditText;

import com.SmartHome.zhongnan.R;
import com.SmartHome.zhongnan.view.MainActivity;

import org.junit.Test;

import host.AppHost;

import static com.SmartHome.zhongnan.device.Ui.click;
import static com.SmartHome.zhongnan.device.Ui.dialog;
import static com.SmartHome.zhongnan.device.Ui.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

/** A new sub-device joins the gateway, by its QR code or by pairing. */
public class ScanTest extends DeviceHome {

    @Test
    public void scannedDeviceIsCheckedNamedAndAddedThroughTheGateway() throws Exception {
        MainActivity main = login();
        AppHost.settle();
        // The code's JSON carries the device type under "type" and its mac under "ma".
        Ui.scan(main, "{\"type\":\"pir\",\"ma\":\"cc0001\"}");
        // Waits for the naming dialog, which the app shows once the code has been checked.
        waitFor(() -> dialog().isShowing() && dialog().findViewById(R.id.etDeviceName) != null);
        ((EditText) dialog().findViewById(R.id.etDeviceName)).setText("走廊");
        Ui.pass(10);
        click("确定");
        waitFor(() -> Ui.toasted("网关添加设备成功"));
        // the user presses the device's button: it joins the gateway that was told to expect it
        gateway.press("pir", "cc0001");
        waitFor(() -> Ui.tile(main, "走廊") != null);
        assertEquals("走廊", cloudName("cc0001"));
        // A device added this way lands in 客厅, the room withDevices also uses.
        assertEquals("客厅", cloudRoom("dev", "cc0001_0"));
        assertNotNull(gateway.state("cc0001"));
        // a code of a device someone has already added is refused
        Ui.scan(main, "{\"type\":\"light_sw_1\",\"ma\":\"" + LIGHT + "\"}");
        waitFor(() -> Ui.shown(main.getString(R.string.btn_i_know)));
        // The refusal shows only the 我知道 dialog, never the naming field.
        assertNull(dialog().findViewById(R.id.etDeviceName));
    }

    @Test
    public void gatewayPairingLetsNewDevicesJoin() throws Exception {
        MainActivity main = login();
        AppHost.settle();
        Ui.plusMenu(main, "配网");
        // 433 pairing; the door sensor below joins through it.
        dialog().findViewById(R.id.btnConfig433).performClick();
        waitFor(() -> Ui.shown(main.getString(R.string.net_config_success)));
        gateway.press("door", "dd0001");
        // A device joined by pairing has no name yet, so its tile shows 未命名.
        waitFor(() -> cloudName("dd0001") != null && Ui.tile(main, "未命名") != null);
        assertNotNull(gateway.state("dd0001"));

        Ui.plusMenu(main, "配网");
        // Zigbee pairing is checked through its toast, and the smoke sensor then has to join.
        dialog().findViewById(R.id.btnConfigZigbee).performClick();
        waitFor(() -> Ui.toasted("Zigbee网关开始组网"));
        gateway.press("smoke", "dd0002");
        waitFor(() -> gateway.state("dd0002") != null && cloudName("dd0002") != null);
    }
}
