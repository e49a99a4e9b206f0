/*
 * Drives the login screen end to end against test hosts that are started before each test with one
 * registered user and stopped after it. Each test launches the app through AppHost, then fills in
 * the region spinner, phone and password and clicks login. It then follows to whichever screen
 * opens and checks that screen's class, plus the latest toast or a field error.
 */
package com.SmartHome.zhongnan.account;

import android.app.Activity;
import android.widget.EditText;
import android.widget.Spinner;

import com.SmartHome.zhongnan.R;
import com.SmartHome.zhongnan.util.Manager.NetManager;
import com.SmartHome.zhongnan.view.Activity.LoginActivity;
import com.SmartHome.zhongnan.view.MainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import host.AppHost;
import host.Hosts;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {
    private Hosts hosts;

    @Before
    public void setUp() throws Exception {
        hosts = new Hosts().start();
        hosts.cloud.registerUser("13800000001", "secret1", "小明");
    }

    @After
    public void tearDown() {
        hosts.stop();
    }

    /**
     * Region index 1 is selected before the fields are typed, because a login without a region is
     * refused, as the third test shows.
     */
    static Activity login(Activity login, String phone, String password) {
        ((Spinner) login.findViewById(R.id.spCountry)).setSelection(1);
        ((EditText) login.findViewById(R.id.etTel)).setText(phone);
        ((EditText) login.findViewById(R.id.etPassword)).setText(password);
        login.findViewById(R.id.btnLogin).performClick();
        return AppHost.follow(login);
    }

    @Test
    public void loginOpensMainAndRelaunchLogsInAutomatically() {
        Activity main = login(AppHost.launch(), "13800000001", "secret1");
        assertEquals(MainActivity.class, main.getClass());
        main.finish();
        // Relaunching after the main screen finishes must skip login, which shows that the first
        // login saved the session.
        assertEquals(MainActivity.class, AppHost.launch().getClass());
    }

    @Test
    public void wrongPasswordStaysOnLogin() {
        Activity screen = login(AppHost.launch(), "13800000001", "wrong");
        assertEquals(LoginActivity.class, screen.getClass());
        // Checks only that some toast appeared, not what it says.
        assertEquals(false, ShadowToast.getTextOfLatestToast() == null);
    }

    @Test
    public void loginIsRefusedWithoutRegionOrWithEmptyFields() {
        Activity login = AppHost.launch();
        EditText tel = (EditText) login.findViewById(R.id.etTel), password = (EditText) login.findViewById(R.id.etPassword);
        tel.setText("13800000001");
        password.setText("secret1");
        login.findViewById(R.id.btnLogin).performClick();
        // Both fields are filled, so this toast can come only from the missing region.
        assertEquals("请先选择服务器", ShadowToast.getTextOfLatestToast());
        ((Spinner) login.findViewById(R.id.spCountry)).setSelection(1);
        password.setText("");
        login.findViewById(R.id.btnLogin).performClick();
        // Empty fields are reported as errors on the field itself, not as a toast.
        assertEquals("密码不能为空", String.valueOf(password.getError()));
        // The password is still empty here, yet the assertion expects the error on the phone
        // field.
        tel.setText("");
        login.findViewById(R.id.btnLogin).performClick();
        assertEquals("手机号不能为空", String.valueOf(tel.getError()));
        // None of the refused attempts leaves the login screen.
        assertEquals(LoginActivity.class, AppHost.follow(login).getClass());
    }

    @Test
    public void expiredSessionOrFailedRequestLeavesTheUserOnLogin() {
        login(AppHost.launch(), "13800000001", "secret1").finish();
        // the password is changed on another phone: the saved session is no longer valid
        NetManager.getNetManager().editPassword("13800000001", "secret1", "secret2");
        // The relaunch with the now stale saved session falls back to login with an expiry toast.
        Activity screen = AppHost.launch();
        assertEquals(LoginActivity.class, screen.getClass());
        assertEquals("登录已失效，请重新登录", ShadowToast.getTextOfLatestToast());
        // the cloud can't be reached
        System.setProperty("zhongnan.cloud", "http://127.0.0.1:1");
        // Login with the new password then fails on the network rather than on the credentials.
        assertEquals(LoginActivity.class, login(screen, "13800000001", "secret2").getClass());
        assertEquals("网络异常", ShadowToast.getTextOfLatestToast());
    }
}
