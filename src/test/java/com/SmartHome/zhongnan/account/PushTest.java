package com.SmartHome.zhongnan.account;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.ImageView;

import com.SmartHome.zhongnan.HomeBase;
import com.SmartHome.zhongnan.R;
import com.SmartHome.zhongnan.model.manager.DeviceManager;
import com.SmartHome.zhongnan.util.Manager.NetManager;
import com.SmartHome.zhongnan.view.Activity.LoginActivity;
import com.SmartHome.zhongnan.view.MainActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import host.AppHost;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The forced re-login and the live device state: what the cloud and the gateway push to the running app. */
public class PushTest extends HomeBase {


    /** The latest dialog once it shows the text, waiting a few seconds for it; or null. */
    private static Dialog dialogWith(String text) {
        for (int i = 0; i < 10; i++) {
            AppHost.settle();
            Dialog dialog = ShadowDialog.getLatestDialog();
            if (dialog != null && dialog.isShowing() && viewWithText(dialog.getWindow().getDecorView(), text) != null)
                return dialog;
        }
        return null;
    }

    /** Whether the light's tile shows the picture of the state (plain, or the pressed-look selector). */
    private static boolean lightShows(MainActivity main, int value) {
        View tile = (View) viewWithText(main.getRoomsFragment().gvDevices, "台灯").getParent();
        int shown = shadowOf(((ImageView) tile.findViewById(R.id.ivDevice)).getDrawable()).getCreatedFromResId();
        DeviceManager devices = DeviceManager.getDeviceManager();
        return shown == devices.getDevPicture("light_sw_1", value, 0) || shown == devices.getDevSelector("light_sw_1", value, 0);
    }

    @Test
    public void signingInOnAnotherPhoneShowsTheNoticeAndReturnsToLogin() throws Exception {
        MainActivity main = login();
        AppHost.settle();
        main.findViewById(R.id.rbTabStore).performClick();
        AppHost.settle();
        main.findViewById(R.id.ivHead).performClick();
        Activity profile = AppHost.follow(main);
        // the same account signs in on another phone
        NetManager.getNetManager().login(PHONE, PASSWORD, "another-phone");
        Dialog notice = dialogWith("异地登录");
        assertNotNull(notice);
        View window = notice.getWindow().getDecorView();
        assertNotNull(viewWithText(window, "您的帐号已经在其他地方登录(127.0.0.1)"));
        viewWithText(window, "我知道了").performClick();
        assertEquals(LoginActivity.class, AppHost.follow(main).getClass());
        // only the login screen is left open
        assertTrue(main.isFinishing());
        assertTrue(profile.isFinishing());
    }

    @Test
    public void aSwitchPressedOnTheDeviceShowsOnItsTile() throws Exception {
        MainActivity main = login();
        AppHost.settle();
        assertTrue(lightShows(main, 0));
        gateway.report(LIGHT, "switch", 1);
        for (int i = 0; i < 10 && !lightShows(main, 1); i++)
            AppHost.settle();
        assertTrue(lightShows(main, 1));
    }
}
