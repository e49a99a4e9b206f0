/*
 * Registers an account and resets a forgotten password through the SMS-code flow. No shared base
 * class is used: setUp starts its own Hosts and tearDown stops them, and the code the cloud host
 * sent is read back with lastSms. fromLogin launches the app, picks a region, and opens the
 * register or reset screen; type fills fields and press clicks and then settles. Both flows end on
 * the login screen with the phone already filled in, and LoginTest.login then shows which password
 * works.
 */
package com.SmartHome.zhongnan.account;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.SmartHome.zhongnan.R;
import com.SmartHome.zhongnan.view.Activity.LoginActivity;
import com.SmartHome.zhongnan.view.Activity.RegisterActivity;
import com.SmartHome.zhongnan.view.MainActivity;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import host.AppHost;
import host.Hosts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

/** Register an account and reset a forgotten password, each by an SMS code. */
@RunWith(RobolectricTestRunner.class)
public class SmsCodeTest {
    /**
     * Every test here uses this phone; the reset test registers it in the cloud first.
     */
    private static final String PHONE = "13900000002";
    private Hosts hosts;

    @Before
    public void setUp() throws Exception {
        // start returns the Hosts, so the same object is kept for stop in tearDown.
        hosts = new Hosts().start();
    }

    @After
    public void tearDown() {
        hosts.stop();
    }

    /** The launcher's login screen, the region chosen, then one of its buttons. */
    private static Activity fromLogin(int button) {
        Activity login = AppHost.launch();
        ((Spinner) login.findViewById(R.id.spCountry)).setSelection(1);
        login.findViewById(button).performClick();
        // Returns the register or reset screen that the button opened.
        return AppHost.follow(login);
    }

    private static void type(Activity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    private static void press(Activity screen, int id) {
        screen.findViewById(id).performClick();
        AppHost.settle();
    }

    private static String error(Activity screen, int id) {
        // String.valueOf turns a null error into "null" instead of throwing.
        return String.valueOf(((EditText) screen.findViewById(id)).getError());
    }

    @Test
    public void registerBySmsCodeThenLogIn() {
        Activity register = fromLogin(R.id.btnRegister);
        type(register, R.id.etPhone, PHONE);
        press(register, R.id.btnSendValidationCode);
        assertEquals("验证码已发送", ShadowToast.getTextOfLatestToast());
        type(register, R.id.etPassword, "secret9");
        type(register, R.id.etConfirmPass, "secret9");
        // Types the code the cloud host recorded for this phone.
        type(register, R.id.etValidationCode, hosts.cloud.lastSms(PHONE));
        press(register, R.id.btnRegister);
        Activity login = AppHost.follow(register);
        assertEquals(LoginActivity.class, login.getClass());
        // Login opens with etTel already holding the registered phone.
        assertEquals(PHONE, ((TextView) login.findViewById(R.id.etTel)).getText().toString());
        assertEquals(MainActivity.class, LoginTest.login(login, PHONE, "secret9").getClass());
    }

    @Test
    public void registrationNeedsMatchingPasswordsAndTheRightCode() {
        Activity register = fromLogin(R.id.btnRegister);
        type(register, R.id.etPhone, PHONE);
        press(register, R.id.btnSendValidationCode);
        // Five characters break the 6-to-16 length rule; each later press fixes one field and
        // reaches the next check: confirm mismatch, empty code, wrong code.
        type(register, R.id.etPassword, "12345");
        press(register, R.id.btnRegister);
        assertEquals("密码长度为6到16位", error(register, R.id.etPassword));
        type(register, R.id.etPassword, "secret9");
        type(register, R.id.etConfirmPass, "secret8");
        press(register, R.id.btnRegister);
        assertEquals("两次输入的密码不一致", error(register, R.id.etConfirmPass));
        type(register, R.id.etConfirmPass, "secret9");
        press(register, R.id.btnRegister);
        assertEquals("验证码不能为空", error(register, R.id.etValidationCode));
        String code = hosts.cloud.lastSms(PHONE);
        // Chooses a code sure to differ from the one sent: 000000, or 111111 when 000000 was the
        // real code.
        type(register, R.id.etValidationCode, "000000".equals(code) ? "111111" : "000000");
        press(register, R.id.btnRegister);
        assertEquals("验证码错误", ShadowToast.getTextOfLatestToast());
        // After a wrong code the screen stays on RegisterActivity and no users row holds this
        // phone.
        assertEquals(RegisterActivity.class, AppHost.follow(register).getClass());
        JSONArray users = hosts.cloud.rows("users");
        for (int i = 0; i < users.length(); i++)
            assertFalse(PHONE.equals(users.optJSONObject(i).optString("phone")));
    }

    @Test
    public void resetForgottenPasswordBySmsCodeThenLogIn() {
        // The account has to exist before its password can be reset.
        hosts.cloud.registerUser(PHONE, "secret1", "小明");
        Activity forget = fromLogin(R.id.btnForgetPass);
        type(forget, R.id.etAccount, PHONE);
        press(forget, R.id.btnSendValidationCode);
        type(forget, R.id.etValidationCode, hosts.cloud.lastSms(PHONE));
        // The first press checks the code and reveals step 2 with the new-password fields; the
        // second press submits them.
        press(forget, R.id.btnGetPass);
        assertEquals(View.VISIBLE, forget.findViewById(R.id.layoutStep2).getVisibility());
        type(forget, R.id.etNewPass, "secret2");
        type(forget, R.id.etConfirmNewPass, "secret2");
        press(forget, R.id.btnGetPass);
        Activity login = AppHost.follow(forget);
        assertEquals(LoginActivity.class, login.getClass());
        assertEquals(PHONE, ((TextView) login.findViewById(R.id.etTel)).getText().toString());
        // The old password secret1 must leave the user on login, and secret2 must reach the main
        // screen.
        assertEquals(LoginActivity.class, LoginTest.login(login, PHONE, "secret1").getClass());
        assertEquals(MainActivity.class, LoginTest.login(login, PHONE, "secret2").getClass());
    }
}
