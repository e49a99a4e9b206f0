/*
 * Drives the app's QR-code scanner against a logged-in main screen and checks where each scanned
 * code leads. A gateway code opens AddGatewayActivity with its uuid, and a "door" code opens a
 * dialog for naming a new sub-device. A gateway code scanned from the dialog that offers 扫一扫 ends
 * in a dialog offering 成为家庭成员. Unreadable and non-JSON codes give toasts. Results arrive
 * asynchronously, so the tests call AppHost.settle up to ten times and then assert.
 */
package com.SmartHome.zhongnan.misc;

import android.content.Intent;
import android.widget.PopupMenu;

import com.SmartHome.zhongnan.HomeBase;
import com.SmartHome.zhongnan.R;
import com.SmartHome.zhongnan.view.Activity.AddGatewayActivity;
import com.SmartHome.zhongnan.view.Activity.ZxingActivity;
import com.SmartHome.zhongnan.view.MainActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import host.AppHost;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ScanTest extends HomeBase {

    @Test
    public void aScannedCodeIsRoutedByItsType() throws Exception {
        MainActivity main = login();
        // Scanner.scan opens the scanner from item 0 of the "+" menu and shows it one frame
        // holding this JSON as a QR code. If the scanner finishes, its result is passed back to
        // main and the app settles.
        Scanner.scan(main, new JSONObject().put("type", "gw").put("uuid", "gw0002").put("mac", "02:00:00:00:00:02").toString());
        Intent addGateway = shadowOf(main).getNextStartedActivity();
        // Waits at most ten settle rounds for main to start an activity. If none starts,
        // addGateway stays null and the test fails at the next assertion.
        for (int i = 0; i < 10 && addGateway == null; i++) {
            AppHost.settle();
            addGateway = shadowOf(main).getNextStartedActivity();
        }
        assertEquals(AddGatewayActivity.class.getName(), addGateway.getComponent().getClassName());
        assertEquals("gw0002", addGateway.getStringExtra("uuid"));

        // A sub-device code of type "door" leads to a dialog rather than a new activity, so the
        // loop waits for its etDeviceName field instead of a started intent.
        Scanner.scan(main, new JSONObject().put("type", "door").put("ma", "bb0002").toString());
        for (int i = 0; i < 10 && ShadowDialog.getLatestDialog().findViewById(R.id.etDeviceName) == null; i++)
            AppHost.settle();
        // a new sub-device is named and added
        assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.etDeviceName));
    }

    @Test
    public void aScanFromTheNoFamilyDialogReachesTheDispatcher() throws Exception {
        // A freshly registered second user, whose login leads to the dialog that carries the 扫一扫
        // entry.
        hosts.cloud.registerUser("13800000002", "secret2", "小红");
        MainActivity main = login("13800000002", "secret2");
        main.findViewById(R.id.ivPlus).performClick();
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        // Item 1 of the "+" popup, not the item 0 that Scanner.open uses, opens the dialog with
        // the 扫一扫 button.
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().getItem(1));
        viewWithText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "扫一扫").performClick();
        // The scanner is built from the intent main just started, so it runs with the extras that
        // the dialog's button gave it.
        ZxingActivity scanner = Robolectric.buildActivity(ZxingActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        // the code of another family's gateway
        String code = new JSONObject().put("type", "gw").put("uuid", GATEWAY).toString();
        // The frame goes straight to the camera preview callback, and no result is handed back to
        // main. The family dialog that follows must therefore come from the scanner's own handling
        // of the code.
        shadowOf(Scanner.camera(scanner)).invokePreviewCallback(Scanner.frame(scanner, code, false));
        // Finishing shows that the frame was decoded.
        assertTrue(scanner.isFinishing());
        for (int i = 0; i < 10 && viewWithText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "成为家庭成员") == null; i++)
            AppHost.settle();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertNotNull(viewWithText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "成为家庭成员"));
    }

    @Test
    public void unreadableAndForeignCodesAreReported() throws Exception {
        MainActivity main = login();
        ZxingActivity scanner = Scanner.open(main);
        // With null text, the frame has white luminance and neutral chroma of 128, so there is
        // nothing to decode.
        Scanner.show(main, scanner, Scanner.frame(scanner, null, false));
        assertFalse(scanner.isFinishing());                         // nothing in sight: it scans on
        // A damaged frame inverts the modules past index 8 on both axes. The finder patterns stay
        // intact, but the data no longer decodes.
        Scanner.show(main, scanner, Scanner.frame(scanner, "hello", true));
        assertEquals("二维码无法识别", ShadowToast.getTextOfLatestToast());
        // This code is readable but is not JSON, so the dispatcher rejects it with a different
        // toast.
        Scanner.scan(main, "hello");
        assertEquals("错误码", ShadowToast.getTextOfLatestToast());
    }
}
