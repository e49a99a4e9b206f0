package com.SmartHome.zhongnan.device;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Looper;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.AbsListView;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.SmartHome.zhongnan.R;
import com.SmartHome.zhongnan.view.Activity.ZxingActivity;
import com.SmartHome.zhongnan.view.MainActivity;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;
import java.util.Scanner;
import java.util.concurrent.Callable;

import host.AppHost;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** What a user's hand and eye do in these tests: tap tiles, menus and dialog buttons, scan codes. */
public final class Ui {
    private Ui() {
    }

    /** Lets time pass on the main looper (posted delays run) and background work go on briefly. */
    public static void pass(long millis) throws InterruptedException {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
        for (int i = 0; i < 5; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** Runs the app until the condition holds (at most about twenty seconds). */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 200 && !condition.call(); i++)
            pass(10);
        assertTrue("condition not reached", condition.call());
    }

    /** The first visible view under root with this text, or null. */
    public static View find(View root, String text) {
        if (root.getVisibility() == View.VISIBLE && root instanceof TextView
                && text.equals(((TextView) root).getText().toString()))
            return root;
        if (root instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = find(((ViewGroup) root).getChildAt(i), text);
                if (found != null)
                    return found;
            }
        return null;
    }

    public static Dialog dialog() {
        return ShadowDialog.getLatestDialog();
    }

    /** The latest dialog is showing and shows this text. */
    public static boolean shown(String text) {
        return dialog() != null && dialog().isShowing() && find(dialog().getWindow().getDecorView(), text) != null;
    }

    /** Clicks the view with this text in the latest dialog. */
    public static void click(String text) {
        View view = find(dialog().getWindow().getDecorView(), text);
        assertNotNull("no " + text + " in the dialog", view);
        view.performClick();
        AppHost.settle();
    }

    /** A finger going down on a switch, then the tap itself. */
    public static void touch(View view) {
        view.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_DOWN, 1, 1, 0));
        view.performClick();
        AppHost.settle();
    }

    public static boolean toasted(String text) {
        return ShadowToast.showedToast(text);
    }

    /** Goes on to the next screen as soon as the app starts it (Android creates it at once). */
    public static Activity next(Activity from) throws InterruptedException {
        for (int i = 0; i < 500; i++) {
            Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (intent != null)
                return AppHost.start(intent);
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return from;
    }

    /** Mine → 管理 → one of its buttons. */
    public static Activity manage(MainActivity main, int button) {
        main.findViewById(R.id.rbTabStore).performClick();
        AppHost.settle();
        main.findViewById(R.id.btnManage).performClick();
        Activity manage = AppHost.follow(main);
        manage.findViewById(button).performClick();
        return AppHost.follow(manage);
    }

    /** The row of a list or grid under root that shows this text (laid out or not): {list, row, position}. */
    public static Object[] row(View root, String text) {
        if (root instanceof AbsListView) {
            AbsListView list = (AbsListView) root;
            for (int i = 0; i < list.getCount(); i++) {
                View row = i >= list.getFirstVisiblePosition() && i - list.getFirstVisiblePosition() < list.getChildCount()
                        ? list.getChildAt(i - list.getFirstVisiblePosition()) : list.getAdapter().getView(i, null, list);
                if (find(row, text) != null)
                    return new Object[]{list, row, i};
            }
        } else if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                Object[] found = row(((ViewGroup) root).getChildAt(i), text);
                if (found != null)
                    return found;
            }
        }
        return null;
    }

    /** The item of a list or grid under root whose row shows this text, clicked. */
    public static void clickItem(View root, String text) {
        Object[] row = row(root, text);
        assertNotNull("no " + text + " in the list", row);
        AbsListView list = (AbsListView) row[0];
        int position = (Integer) row[2];
        list.performItemClick((View) row[1], position, list.getItemIdAtPosition(position));
        AppHost.settle();
    }

    // ---------------- the room grid ----------------

    public static View tile(MainActivity main, String name) {
        Object[] row = row(main.getRoomsFragment().gvDevices, name);
        return row == null ? null : (View) row[1];
    }

    public static void tap(MainActivity main, String name) throws InterruptedException {
        // a finger is not quicker than the tile's 300 ms rest after a command
        pass(400);
        clickItem(main.getRoomsFragment().gvDevices, name);
    }

    public static void longPress(MainActivity main, String name) {
        GridView grid = main.getRoomsFragment().gvDevices;
        Object[] row = row(grid, name);
        grid.getOnItemLongClickListener().onItemLongClick(grid, (View) row[1], (Integer) row[2], 0);
        AppHost.settle();
    }

    /** The resource the tile's picture was made from. */
    public static int picture(MainActivity main, String name) {
        ImageView image = tile(main, name).findViewById(R.id.ivDevice);
        return shadowOf(image.getDrawable()).getCreatedFromResId();
    }

    /** Opens the "+" menu and picks the item with this title. */
    public static void plusMenu(MainActivity main, String title) {
        main.getRoomsFragment().ivPlus.performClick();
        AppHost.settle();
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        for (int i = 0; i < popup.getMenu().size(); i++) {
            MenuItem item = popup.getMenu().getItem(i);
            if (title.equals(item.getTitle().toString())) {
                shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(item);
                AppHost.settle();
                return;
            }
        }
        throw new AssertionError("no menu item " + title);
    }

    /** Main → "+" → 扫一扫, the camera sees a QR code of this text, and the result goes back to main. */
    public static void scan(MainActivity main, String text) throws Exception {
        plusMenu(main, "扫一扫");
        // the scanner is started for its result, not as a screen to go on to
        shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        ShadowActivity.IntentForResult request = shadowOf(main).getNextStartedActivityForResult();
        Activity scanner = Robolectric.buildActivity(ZxingActivity.class, request.intent).setup().get();
        Field field = ZxingActivity.class.getDeclaredField("camera");
        field.setAccessible(true);
        Camera camera = (Camera) field.get(scanner);
        Camera.Size size = camera.getParameters().getPreviewSize();
        // an NV21 frame: the code drawn on the luminance plane, a neutral chroma plane
        BitMatrix code = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, size.height, size.height,
                Collections.singletonMap(EncodeHintType.CHARACTER_SET, "UTF-8"));
        byte[] frame = new byte[size.width * size.height * 3 / 2];
        Arrays.fill(frame, (byte) 128);
        for (int y = 0; y < size.height; y++)
            for (int x = 0; x < size.width; x++)
                frame[y * size.width + x] = x < size.height && code.get(x, y) ? 0 : (byte) 255;
        shadowOf(camera).invokePreviewCallback(frame);
        assertTrue("the scanner read nothing", scanner.isFinishing());
        shadowOf(main).receiveResult(request.intent, shadowOf(scanner).getResultCode(), shadowOf(scanner).getResultIntent());
        AppHost.settle();
    }

    // ---------------- what the cloud reports ----------------

    /** Asks the cloud stand-in, as the app would (form POST to /api/<method>). */
    public static JSONObject cloud(String method, Object... params) throws Exception {
        StringBuilder form = new StringBuilder();
        for (int i = 0; i + 1 < params.length; i += 2)
            form.append(i > 0 ? "&" : "").append(params[i]).append('=')
                    .append(URLEncoder.encode(String.valueOf(params[i + 1]), "UTF-8"));
        URLConnection conn = new URL(System.getProperty("zhongnan.cloud") + "/api/" + method).openConnection();
        conn.setDoOutput(true);
        conn.getOutputStream().write(form.toString().getBytes("UTF-8"));
        return new JSONObject(new Scanner(conn.getInputStream(), "UTF-8").useDelimiter("\\A").next());
    }
}
