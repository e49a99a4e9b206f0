package com.SmartHome.zhongnan.door;

import android.app.Activity;
import android.app.Dialog;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.SmartHome.zhongnan.HomeBase;
import com.SmartHome.zhongnan.R;
import com.SmartHome.zhongnan.view.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import host.AppHost;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** The door-open records of the family's lock "大门", ten to a page. */
public class DoorRecordTest extends HomeBase {
    static final String LOCK = "ab0001";

    /** A lock record (F5 layout): the user's name in GB2312 hex and the open mode (1 password, 2 finger). */
    static String record(String nameHex, int mode) {
        StringBuilder name = new StringBuilder(nameHex);
        while (name.length() < 20)
            name.append('0');
        return "F5" + "0A190001" + name + "0" + mode + "000000000000000000";
    }

    @Before
    public void addLock() {
        hosts.cloud.addDevice(GATEWAY, LOCK, "door_lock_1", "大门", roomId);
    }

    Activity records() {
        MainActivity main = login();
        main.findViewById(R.id.rbTabDaily).performClick();
        AppHost.settle();
        main.findViewById(R.id.daily_fingerprint).performClick();
        return AppHost.follow(main);
    }

    /** The rows the list shows with this text (the list's own views, also those scrolled away). */
    static int rows(Activity a, String text) {
        ListView list = a.findViewById(R.id.lvPullable);
        int n = 0;
        for (int i = 0; i < list.getAdapter().getCount(); i++)
            n += viewWithText(list.getAdapter().getView(i, null, list), text) != null ? 1 : 0;
        return n;
    }

    /** Scrolls to the end of the list and pulls it up to load the next page. */
    static void pullUp(Activity a) {
        ListView list = a.findViewById(R.id.lvPullable);
        list.setSelection(list.getCount() - 1);
        AppHost.settle();
        View layout = a.findViewById(R.id.layoutRefresh);
        long t = SystemClock.uptimeMillis();
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 400, 0));
        for (int y = 390; y >= 100; y -= 10)
            layout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 100, y, 0));
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 100, 100, 0));
        AppHost.settle();
    }

    /** Pulls the list down from its top to reload it. */
    static void pullDown(Activity a) {
        View layout = a.findViewById(R.id.layoutRefresh);
        long t = SystemClock.uptimeMillis();
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 100, 0));
        for (int y = 110; y <= 400; y += 10)
            layout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 100, y, 0));
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 100, 400, 0));
        AppHost.settle();
    }

    static void clickRow(Activity a, String text) {
        ListView list = a.findViewById(R.id.lvPullable);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View view = list.getAdapter().getView(i, null, list);
            if (viewWithText(view, text) != null) {
                list.performItemClick(view, i, list.getAdapter().getItemId(i));
                return;
            }
        }
        throw new AssertionError("no row " + text);
    }

    static void tapDialog(String text) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        View button = viewWithText(dialog.getWindow().getDecorView(), text);
        assertNotNull(text, button);
        button.performClick();
        AppHost.settle();
    }

    @Test
    public void pagesAndDeletesRecords() throws Exception {
        for (int i = 0; i < 11; i++)
            hosts.cloud.addDoorRecord(GATEWAY, LOCK, record("d0a1c3f7", 2));
        hosts.cloud.addDoorRecord(GATEWAY, LOCK, record("4e6574776f726b", 1));
        Activity a = records();
        assertEquals(1, rows(a, "远程开锁大门"));
        assertEquals(9, rows(a, "小明指纹开锁大门"));
        pullUp(a);
        assertEquals(11, rows(a, "小明指纹开锁大门"));

        clickRow(a, "远程开锁大门");
        tapDialog("删除这条记录");
        tapDialog("确定");
        assertEquals(0, rows(a, "远程开锁大门"));
        assertEquals(11, hosts.cloud.rows("doors").length());

        clickRow(a, "小明指纹开锁大门");
        tapDialog("清空全部记录");
        tapDialog("确定");
        assertEquals(0, hosts.cloud.rows("doors").length());
        assertEquals(0, rows(a, "小明指纹开锁大门"));
        assertTrue(a.findViewById(R.id.doorEmpty).isShown());
    }

    /** Records that come after all were cleared show when the list is pulled down. */
    @Test
    public void newRecordsShowAfterAllWereCleared() throws Exception {
        hosts.cloud.addDoorRecord(GATEWAY, LOCK, record("d0a1c3f7", 2));
        Activity a = records();
        clickRow(a, "小明指纹开锁大门");
        tapDialog("清空全部记录");
        tapDialog("确定");
        assertEquals(0, rows(a, "小明指纹开锁大门"));
        hosts.cloud.addDoorRecord(GATEWAY, LOCK, record("d0a1baec", 1));
        pullDown(a);
        assertEquals(1, rows(a, "小红密码开锁大门"));
        assertFalse(a.findViewById(R.id.doorEmpty).isShown());
    }

    /** A user whose name's last byte ends in a zero digit (小伟, d0a1ceb0) is shown by the whole name. */
    @Test
    public void aNameEndingInAZeroDigitIsShownWhole() throws Exception {
        hosts.cloud.addDoorRecord(GATEWAY, LOCK, record("d0a1ceb0", 2));
        Activity a = records();
        assertEquals(1, rows(a, "小伟指纹开锁大门"));
    }

    /** A record the app cannot read is left out, yet the next page starts after it. */
    @Test
    public void anUnreadableRecordIsSkippedButCounted() throws Exception {
        for (int i = 0; i < 10; i++)
            hosts.cloud.addDoorRecord(GATEWAY, LOCK, record("d0a1baec", 1));
        for (int i = 0; i < 9; i++)
            hosts.cloud.addDoorRecord(GATEWAY, LOCK, record("d0a1c3f7", 2));
        hosts.cloud.addDoorRecord(GATEWAY, LOCK, "F5");
        Activity a = records();
        assertEquals(9, rows(a, "小明指纹开锁大门"));
        assertEquals(0, rows(a, "小红密码开锁大门"));
        pullUp(a);
        assertEquals(9, rows(a, "小明指纹开锁大门"));
        assertEquals(10, rows(a, "小红密码开锁大门"));
        assertFalse(a.findViewById(R.id.doorEmpty).isShown());
    }
}
