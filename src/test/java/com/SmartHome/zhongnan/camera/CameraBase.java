package com.SmartHome.zhongnan.camera;

import android.app.Activity;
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
import android.widget.TextView;

import com.SmartHome.zhongnan.HomeBase;
import com.SmartHome.zhongnan.R;
import com.SmartHome.zhongnan.model.CameraModel;
import com.SmartHome.zhongnan.view.BaseFragment;
import com.SmartHome.zhongnan.view.MainActivity;
import com.p2p.core.P2PHandler;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowScanResult;
import org.robolectric.shadows.ShadowWifiInfo;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import host.AppHost;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/** The home of HomeBase, with the steps the camera screens take. */
public abstract class CameraBase extends HomeBase {

    /** EventBus, the SDK stand-in's cameras and the monitor's picture are static: an earlier test's would answer here. */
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

    /** Logs in, then waits for the app's sign-in to the camera SDK, which answers on its own thread. */
    @Override
    protected MainActivity login() {
        MainActivity main = super.login();
        try {
            Field user = P2PHandler.class.getDeclaredField("userId");
            user.setAccessible(true);
            for (int i = 0; i < 100 && user.get(P2PHandler.getInstance()) == null; i++) {
                Thread.sleep(50);
                ShadowLooper.idleMainLooper();
            }
        } catch (ReflectiveOperationException | InterruptedException e) {
            throw new AssertionError(e);
        }
        AppHost.settle();
        return main;
    }

    /** The view with the id (or, for 0, the first text field) in the newest open dialog having one. */
    protected static View inDialog(int id) {
        List<Dialog> dialogs = ShadowDialog.getShownDialogs();
        for (int i = dialogs.size() - 1; i >= 0; i--) {
            View view = !dialogs.get(i).isShowing() ? null
                    : id != 0 ? dialogs.get(i).findViewById(id) : firstField(dialogs.get(i).getWindow().getDecorView());
            if (view != null)
                return view;
        }
        return null;
    }

    private static View firstField(View view) {
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = firstField(((ViewGroup) view).getChildAt(i));
            if (found != null)
                return found;
        }
        return view instanceof EditText ? view : null;
    }

    /** What the camera (SDK stand-in) holds under the key. */
    protected static String cam(String id, String key) {
        return P2PHandler.state(id).get(key);
    }

    /** The view with the id in an activity or a view. */
    protected static View find(Object in, int id) {
        return in instanceof Activity ? ((Activity) in).findViewById(id) : ((View) in).findViewById(id);
    }

    protected static String text(Object in, int id) {
        return ((TextView) find(in, id)).getText().toString();
    }

    /** Taps the view and runs what it posted. */
    protected static void tap(Object in, int id) {
        find(in, id).performClick();
        ShadowLooper.idleMainLooper();
    }

    protected static TextView field(int id) {
        return (TextView) inDialog(id);
    }

    /** Taps the view showing the text in the newest open dialog having one. */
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

    /** Picks the item of the latest popup menu, opened by tapping the view. */
    protected static void popup(View view, String title) {
        view.performClick();
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        for (int i = 0; i < menu.getMenu().size(); i++)
            if (title.equals(menu.getMenu().getItem(i).getTitle().toString()))
                shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().getItem(i));
        AppHost.settle();
    }

    /** Drags a pull-to-refresh layout up from its list's end (load more). */
    protected static void pullUp(View layout) {
        ListView list = (ListView) layout.findViewById(R.id.lvPullable);
        list.setSelection(list.getCount() - 1);
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        layout.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 700, 0));
        for (int y = 640; y >= 100; y -= 60)
            layout.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 0, y, 0));
        layout.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 100, 0));
        AppHost.settle();
        // the layout springs back a second after the result
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
    }

    /** The phone is on the Wi-Fi ssid; the one network it sees is HomeWifi (2.4 GHz, WPA). */
    protected static void onWifi(String ssid) {
        Context app = RuntimeEnvironment.getApplication();
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true,
                        NetworkInfo.State.CONNECTED));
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
        tap(main, R.id.rbTabStore);
        tap(main, R.id.btnManage);
        Activity manage = AppHost.follow(main);
        viewWithText(manage.getWindow().getDecorView(), "摄像头管理").performClick();
        return AppHost.follow(manage);
    }

    /** Taps a button of the camera's menu in the camera list. */
    protected static void menu(Activity cameras, String button) {
        ListView list = (ListView) cameras.findViewById(R.id.lvPullable);
        for (int i = 0; i < list.getAdapter().getCount(); i++)
            if (list.getAdapter().getItem(i) instanceof CameraModel)
                list.performItemClick(null, i, i);
        AppHost.settle();
        tapInDialog(button);
    }
}
