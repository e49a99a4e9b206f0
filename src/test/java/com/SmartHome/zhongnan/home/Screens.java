package com.SmartHome.zhongnan.home;

import android.app.Activity;
import android.app.Dialog;
import android.os.SystemClock;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.AdapterView;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.SmartHome.zhongnan.HomeBase;
import com.SmartHome.zhongnan.R;
import com.SmartHome.zhongnan.view.MainActivity;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Map;

import host.AppHost;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/** The home of HomeBase, and the taps a user makes on its screens and dialogs. */
public abstract class Screens extends HomeBase {

    /**
     * EventBus is one static bus for the whole JVM and the activities of earlier tests are never
     * destroyed: their presenters would still answer this test's events.
     */
    @Before
    @After
    public void dropSubscribers() throws Exception {
        Field field = EventBus.class.getDeclaredField("typesBySubscriber");
        field.setAccessible(true);
        for (Object subscriber : new ArrayList<>(((Map<?, ?>) field.get(EventBus.getDefault())).keySet()))
            EventBus.getDefault().unregister(subscriber);
    }

    /** Main → Mine, then taps one of its buttons and follows to the screen it opens. */
    protected static Activity mine(MainActivity main, int button) {
        main.findViewById(R.id.rbTabStore).performClick();
        AppHost.settle();
        main.findViewById(button).performClick();
        return AppHost.follow(main);
    }

    /** Main → "+" → the menu item with this title. */
    protected static void plusMenu(MainActivity main, String title) {
        main.findViewById(R.id.ivPlus).performClick();
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        Menu menu = popup.getMenu();
        for (int i = 0; i < menu.size(); i++)
            if (title.equals(menu.getItem(i).getTitle().toString()))
                shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(menu.getItem(i));
    }

    /** Drags the pull-to-refresh layout down far enough and lets go. */
    protected static void pull(View layout) {
        long now = SystemClock.uptimeMillis();
        float x = layout.getWidth() / 2f;
        layout.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, 10, 0));
        for (int y = 60; y <= 610; y += 50)
            layout.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, x, y, 0));
        layout.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, 610, 0));
    }

    protected static View find(Activity activity, String text) {
        return find(activity.getWindow().getDecorView(), text);
    }

    /** The shown view whose text is the given one, or null. */
    protected static View find(View root, String text) {
        if (root.getVisibility() != View.VISIBLE)
            return null;
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString()))
            return root;
        if (root instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = find(((ViewGroup) root).getChildAt(i), text);
                if (found != null)
                    return found;
            }
        return null;
    }

    /** Taps the list or grid item that shows the text. */
    protected static void clickItem(Activity activity, String text) {
        View row = find(activity, text);
        assertNotNull(text, row);
        ViewParent parent = row.getParent();
        while (!(parent instanceof AdapterView)) {
            row = (View) parent;
            parent = parent.getParent();
        }
        AdapterView<?> list = (AdapterView<?>) parent;
        int position = list.getPositionForView(row);
        list.performItemClick(row, position, list.getAdapter().getItemId(position));
    }

    protected static View dialogView(int id) {
        return ShadowDialog.getLatestDialog().findViewById(id);
    }

    /** Taps the view with the text in the dialog shown last. */
    protected static void clickInDialog(String text) {
        clickIn(ShadowDialog.getLatestDialog(), text);
    }

    protected static void clickIn(Dialog dialog, String text) {
        View view = find(dialog.getWindow().getDecorView(), text);
        assertNotNull(text, view);
        view.performClick();
    }

    /** Lets the app run until a dialog with this text shows (e.g. a push arrives over MQTT). */
    protected static Dialog waitForDialog(String text) {
        for (int i = 0; i < 20; i++) {
            for (Dialog dialog : ShadowDialog.getShownDialogs())
                if (dialog.isShowing() && find(dialog.getWindow().getDecorView(), text) != null)
                    return dialog;
            AppHost.settle();
        }
        throw new AssertionError("no dialog " + text);
    }
}
