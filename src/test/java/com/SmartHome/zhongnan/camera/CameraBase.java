package com.SmartHome.zhongnan.camera;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupMenu;

import com.SmartHome.zhongnan.HomeBase;
import com.SmartHome.zhongnan.R;
import com.SmartHome.zhongnan.model.CameraModel;
import com.SmartHome.zhongnan.view.Activity.CameraActivity;
import com.SmartHome.zhongnan.view.BaseFragment;
import com.SmartHome.zhongnan.view.MainActivity;
import com.p2p.core.P2PHandler;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowScanResult;
import org.robolectric.shadows.ShadowWifiInfo;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import host.AppHost;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/** The home of HomeBase, with the dialog steps the camera screens take. */
public abstract class CameraBase extends HomeBase {

    /**
     * EventBus is one static bus for every test of the JVM, and the activities of an earlier test are
     * never destroyed: their presenters would still answer this test's camera events. The camera
     * set of the SDK stand-in and the monitor's picture are static too.
     */
    @Before
    @After
    public void forgetEarlierTests() throws Exception {
        P2PHandler.reset();
        BaseFragment.pView = null;
        Field field = EventBus.class.getDeclaredField("typesBySubscriber");
        field.setAccessible(true);
        for (Object subscriber : new ArrayList<>(((Map<?, ?>) field.get(EventBus.getDefault())).keySet()))
            EventBus.getDefault().unregister(subscriber);
    }

    /** Taps the view showing the text in the newest open dialog that has it. */
    protected static void tapInDialog(String text) {
        View view = null;
        List<Dialog> dialogs = ShadowDialog.getShownDialogs();
        for (int i = dialogs.size() - 1; i >= 0 && view == null; i--)
            if (dialogs.get(i).isShowing())
                view = viewWithText(dialogs.get(i).getWindow().getDecorView(), text);
        assertNotNull("no open dialog shows " + text, view);
        view.performClick();
        AppHost.settle();
    }

    /** The view with the given id in the newest open dialog that has one. */
    protected static View inDialog(int id) {
        List<Dialog> dialogs = ShadowDialog.getShownDialogs();
        for (int i = dialogs.size() - 1; i >= 0; i--)
            if (dialogs.get(i).isShowing() && dialogs.get(i).findViewById(id) != null)
                return dialogs.get(i).findViewById(id);
        return null;
    }

    protected static EditText field(int id) {
        return (EditText) inDialog(id);
    }

    /** The first text field of the newest open dialog. */
    protected static EditText firstField() {
        List<Dialog> dialogs = ShadowDialog.getShownDialogs();
        for (int i = dialogs.size() - 1; i >= 0; i--)
            if (dialogs.get(i).isShowing())
                return firstField(dialogs.get(i).getWindow().getDecorView());
        return null;
    }

    private static EditText firstField(View view) {
        if (view instanceof EditText)
            return (EditText) view;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            EditText found = firstField(((ViewGroup) view).getChildAt(i));
            if (found != null)
                return found;
        }
        return null;
    }

    /** Drags a pull-to-refresh layout down (refresh) or up (load more, from the list's end) and lets go. */
    protected static void pull(View layout, boolean down) {
        ListView list = (ListView) layout.findViewById(R.id.lvPullable);
        if (!down && list.getCount() > 0) {
            list.setSelection(list.getCount() - 1);
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        }
        float from = down ? 100 : 700, to = down ? 700 : 100;
        layout.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, from, 0));
        for (int i = 1; i <= 10; i++)
            layout.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 0, from + (to - from) * i / 10, 0));
        layout.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, to, 0));
        AppHost.settle();
        // the layout springs back a second after the result
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
    }

    /** Picks an item of the room page's "+" menu. */
    protected static void plusMenu(MainActivity main, String title) {
        main.findViewById(R.id.ivPlus).performClick();
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        for (int i = 0; i < menu.getMenu().size(); i++)
            if (title.equals(menu.getMenu().getItem(i).getTitle().toString()))
                shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().getItem(i));
        AppHost.settle();
    }

    /** The phone is on the Wi-Fi network ssid (2.4 GHz, WPA), the one network it sees besides the camera hotspots. */
    protected static void onWifi(String ssid) {
        Application app = RuntimeEnvironment.getApplication();
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID(ssid);
        shadowOf(wifi).setConnectionInfo(info);
        shadowOf(wifi).setScanResults(Collections.singletonList(
                ShadowScanResult.newInstance("HomeWifi", "00:11:22:33:44:55", "[WPA2-PSK-CCMP]", -50, 2437)));
    }

    /** Mine → 管理 → 摄像头管理. */
    protected Activity cameraList() {
        MainActivity main = login();
        main.findViewById(R.id.rbTabStore).performClick();
        AppHost.settle();
        main.findViewById(R.id.btnManage).performClick();
        Activity manage = AppHost.follow(main);
        viewWithText(manage.getWindow().getDecorView(), "摄像头管理").performClick();
        Activity cameras = AppHost.follow(manage);
        assertEquals(CameraActivity.class, cameras.getClass());
        return cameras;
    }

    /** Opens the camera's menu in the list and taps one of its buttons. */
    protected static void menu(Activity cameras, String button) {
        ListView list = (ListView) cameras.findViewById(R.id.lvPullable);
        for (int i = 0; i < list.getAdapter().getCount(); i++)
            if (list.getAdapter().getItem(i) instanceof CameraModel)
                list.performItemClick(null, i, i);
        AppHost.settle();
        tapInDialog(button);
    }
}
