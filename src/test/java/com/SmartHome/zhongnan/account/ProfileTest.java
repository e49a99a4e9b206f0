/*
 * Drives the account screens end to end: each test signs in through HomeBase, reaches the account
 * screen with openAccount, then works its dialogs with type and press and checks both the screen
 * text and the user row the cloud host stores. type always acts on the latest dialog, so it has to
 * follow the click that opened that dialog and come before any other dialog appears. press settles
 * AppHost after each click so replies and newly started screens are in place before anything is
 * asserted. The tests cover the password change and its checks, profile edits and the QR card, a
 * nickname save that fails, the avatar crop and upload, and logout.
 */
package com.SmartHome.zhongnan.account;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.SmartHome.zhongnan.HomeBase;
import com.SmartHome.zhongnan.R;
import com.SmartHome.zhongnan.model.manager.UserManager;
import com.SmartHome.zhongnan.view.Activity.ClipActvity;
import com.SmartHome.zhongnan.view.Activity.LoginActivity;
import com.SmartHome.zhongnan.view.Activity.UserActivity;
import com.SmartHome.zhongnan.view.Activity.UserInfoActivity;
import com.SmartHome.zhongnan.view.MainActivity;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

import host.AppHost;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Change the password, edit the profile and show the QR card, log out. */
public class ProfileTest extends HomeBase {


    /** Mine tab → avatar: the account screen. */
    private static UserActivity openAccount(MainActivity main) {
        // Switches to the tab that holds ivHead and settles, so the switch is finished before the
        // avatar is clicked.
        main.findViewById(R.id.rbTabStore).performClick();
        AppHost.settle();
        main.findViewById(R.id.ivHead).performClick();
        // follow returns the screen the main activity started; the cast throws ClassCastException
        // if that screen is not UserActivity.
        return (UserActivity) AppHost.follow(main);
    }

    /** Types into a field of the latest dialog. */
    private static Dialog type(int id, String text) {
        // Returns the dialog so calls can chain into press, as in press(type(R.id.edit_enturepass,
        // "secret2"), "确定").
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(id)).setText(text);
        return dialog;
    }

    private static void press(Dialog dialog, String button) {
        // Finds the button by its label anywhere in the dialog's window rather than by id; if
        // viewWithText finds nothing, the click throws NullPointerException.
        viewWithText(dialog.getWindow().getDecorView(), button).performClick();
        AppHost.settle();
    }

    private static String text(Activity screen, int id) {
        // Throws ClassCastException if the id is not a TextView.
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /** The user's row as the cloud keeps it. */
    private JSONObject cloudUser() {
        // Scans every users row and returns the first whose phone equals PHONE, or null; a null
        // makes the callers' getString and optString calls throw NullPointerException.
        JSONArray users = hosts.cloud.rows("users");
        for (int i = 0; i < users.length(); i++)
            if (PHONE.equals(users.optJSONObject(i).optString("phone")))
                return users.optJSONObject(i);
        return null;
    }

    @Test
    public void changePasswordSendsTheUserBackToLogin() {
        // The old password typed below is PASSWORD, the one this login used for PHONE.
        UserActivity account = openAccount(login());
        account.findViewById(R.id.btnEditPass).performClick();
        type(R.id.edit_oldpass, PASSWORD);
        type(R.id.edit_newpass, "secret2");
        // All three fields are filled before OK is pressed; press acts on the dialog returned by
        // the last type call.
        press(type(R.id.edit_enturepass, "secret2"), "确定");
        assertEquals("修改成功", ShadowToast.getTextOfLatestToast());
        // After a successful change the account screen opens login, and the new password must then
        // work for a fresh sign-in.
        Activity login = AppHost.follow(account);
        assertEquals(LoginActivity.class, login.getClass());
        assertEquals(MainActivity.class, LoginTest.login(login, PHONE, "secret2").getClass());
    }

    @Test
    public void passwordChangeNeedsALongEnoughPasswordAndTheRightOldOne() {
        UserActivity account = openAccount(login());
        account.findViewById(R.id.btnEditPass).performClick();
        type(R.id.edit_oldpass, "wrong1");
        // The old password is wrong and the new one has only five characters, so the 6-to-16
        // length rule fails first and shows as that field's error.
        Dialog dialog = type(R.id.edit_newpass, "12345");
        press(dialog, "确定");
        assertEquals("密码长度为6到16位", String.valueOf(((EditText) dialog.findViewById(R.id.edit_newpass)).getError()));
        type(R.id.edit_newpass, "secret2");
        // With a valid length, the wrong old password now reaches the cloud's check, which answers
        // with a toast.
        press(type(R.id.edit_enturepass, "secret2"), "确定");
        assertEquals("原密码错误", ShadowToast.getTextOfLatestToast());
        // The account screen stays open and the stored password is still the original.
        assertEquals(UserActivity.class, AppHost.follow(account).getClass());
        assertEquals(PASSWORD, cloudUser().optString("password"));
    }

    @Test
    public void profileEditsReachTheCloudAndTheCardCarriesTheQrId() throws Exception {
        UserActivity account = openAccount(login());
        account.findViewById(R.id.btnUserinfo).performClick();
        UserInfoActivity info = (UserInfoActivity) AppHost.follow(account);
        info.findViewById(R.id.User_nick).performClick();
        // Nickname, sex and email each open their own dialog; each is confirmed before the next
        // opens, because type always uses the latest dialog.
        press(type(R.id.btn_editename, "小红"), "确定");
        info.findViewById(R.id.User_sex).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((Spinner) dialog.findViewById(R.id.user_sex)).setSelection(1);
        AppHost.settle();
        press(dialog, "确定");
        info.findViewById(R.id.User_email).performClick();
        press(type(R.id.btn_newpass, "ming@example.com"), "确定");
        assertEquals("小红", text(info, R.id.tv_nick));
        assertEquals("女", text(info, R.id.tv_sex));
        assertEquals("ming@example.com", text(info, R.id.tv_email));
        // The cloud row must hold the same three values, and the account screen's name label must
        // update too.
        JSONObject user = cloudUser();
        assertEquals("小红", user.getString("name"));
        assertEquals("女", user.getString("sex"));
        assertEquals("ming@example.com", user.getString("email"));
        assertEquals("小红", text(account, R.id.tvName));

        account.findViewById(R.id.btnMyCard).performClick();
        // Reads the card's bitmap from the dialog and decodes it with zxing; getPixels fills the
        // ARGB array that RGBLuminanceSource expects.
        Bitmap card = ((BitmapDrawable) ((ImageView) ShadowDialog.getLatestDialog().findViewById(R.id.iv_mycard)).getDrawable()).getBitmap();
        int w = card.getWidth(), h = card.getHeight();
        int[] pixels = new int[w * h];
        card.getPixels(pixels, 0, w, 0, 0, w, h);
        String read = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(w, h, pixels)))).getText();
        // The decoded text must carry the qr_id that the cloud stores for this user.
        assertEquals("{type:userinfo,qr_id:" + user.getString("qr_id") + "}", read);
    }

    @Test
    public void okWithoutPickingKeepsTheSex() throws Exception {
        UserActivity account = openAccount(login());
        account.findViewById(R.id.btnUserinfo).performClick();
        UserInfoActivity info = (UserInfoActivity) AppHost.follow(account);
        info.findViewById(R.id.User_sex).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((Spinner) dialog.findViewById(R.id.user_sex)).setSelection(1);
        AppHost.settle();
        press(dialog, "确定");
        info.findViewById(R.id.User_sex).performClick();
        dialog = ShadowDialog.getLatestDialog();
        // In the second round the spinner's list becomes the latest dialog, so the sex dialog is
        // kept in dialog and pressed after the list is cancelled.
        dialog.findViewById(R.id.user_sex).performClick();    // opens the list
        AppHost.settle();
        ShadowDialog.getLatestDialog().cancel();              // closes it, nothing picked
        AppHost.settle();
        press(dialog, "确定");
        // Pressing OK without a new pick must leave 女 both on screen and in the cloud.
        assertEquals("女", text(info, R.id.tv_sex));
        assertEquals("女", cloudUser().getString("sex"));
    }

    @Test
    public void aNicknameTheCloudDidNotTakeIsNotShown() {
        UserActivity account = openAccount(login());
        account.findViewById(R.id.btnUserinfo).performClick();
        UserInfoActivity info = (UserInfoActivity) AppHost.follow(account);
        // Stopping the cloud before the edit makes the save fail; the old nickname 小明 must stay in
        // the reopened dialog and on the label.
        hosts.cloud.stop();                                   // the cloud cannot be reached
        info.findViewById(R.id.User_nick).performClick();
        press(type(R.id.btn_editename, "小红"), "确定");
        info.findViewById(R.id.User_nick).performClick();
        assertEquals("小明", ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.btn_editename)).getText().toString());
        assertEquals("小明", text(info, R.id.tv_nick));
    }

    @Test
    public void avatarFromTheGalleryIsCroppedAndUploaded() throws Exception {
        UserActivity account = openAccount(login());
        account.findViewById(R.id.btnUserinfo).performClick();
        UserInfoActivity info = (UserInfoActivity) AppHost.follow(account);
        info.findViewById(R.id.User_img).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_gallery).performClick();
        // The gallery button starts an activity for a result; its intent is captured so the test
        // can answer it.
        Intent pick = shadowOf(info).getNextStartedActivityForResult().intent;
        File photo = File.createTempFile("photo", ".png");
        photo.deleteOnExit();
        // A 400 by 300 blank PNG in a temp file plays the picked photo; deleteOnExit removes the
        // file when the JVM exits.
        ImageIO.write(new BufferedImage(400, 300, BufferedImage.TYPE_INT_RGB), "png", photo);
        // Answering with the file's URI makes the info screen open the crop screen.
        shadowOf(info).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        ClipActvity clip = (ClipActvity) AppHost.follow(info);
        clip.findViewById(R.id.btn_ok).performClick();
        AppHost.settle();
        assertTrue(clip.isFinishing());
        String head = cloudUser().getString("head_id");
        // The uploaded head_id must differ from 0.png, and the current user's head path must end
        // with it.
        assertFalse("0.png".equals(head));
        assertTrue(UserManager.getUserManager().getCurrentUser(info).head.endsWith("/" + head));
    }

    @Test
    public void logoutReturnsToLoginAndTheNextLaunchAsksForLogin() {
        MainActivity main = login();
        UserActivity account = openAccount(main);
        account.findViewById(R.id.btnLogout).performClick();
        AppHost.settle();
        assertTrue(account.isFinishing());
        // The account screen's result code is handed to main by hand, as a finished screen's
        // result would be; main then opens login, and a fresh launch lands on login as well.
        shadowOf(main).receiveResult(new Intent(main, UserActivity.class), shadowOf(account).getResultCode(), null);
        assertEquals(LoginActivity.class, AppHost.follow(main).getClass());
        assertEquals(LoginActivity.class, AppHost.launch().getClass());
    }
}
