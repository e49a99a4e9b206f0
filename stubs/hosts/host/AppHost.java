// The app's host here: starts the app under Robolectric as Android would (MyApp, then the
// manifest's launcher activity, then each activity the app itself starts), and reads the screen.
package host;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.SmartHome.zhongnan.model.manager.UserManager;
import com.SmartHome.zhongnan.util.Manager.ActivityManager;
import com.SmartHome.zhongnan.util.Manager.MqttManager;
import com.SmartHome.zhongnan.util.Manager.WidgetMqttManager;

import org.eclipse.paho.client.mqttv3.MqttClient;
import org.greenrobot.eventbus.EventBus;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import static org.robolectric.Shadows.shadowOf;

public class AppHost {

    /**
     * Tests share one process, which a phone never does: the MQTT singleton keeps an earlier
     * test's client, the activity registry its screens, and those screens are never destroyed, so
     * their presenters still take this test's EventBus events. This gives the app what a newly
     * started process has.
     */
    public static void freshProcess() throws Exception {
        Field instance = MqttManager.class.getDeclaredField("mqttManager");
        instance.setAccessible(true);
        MqttManager old = (MqttManager) instance.get(null);
        for (String name : new String[]{"mqttClient", "IRmqttClient"}) {
            Field field = MqttManager.class.getDeclaredField(name);
            field.setAccessible(true);
            MqttClient client = old == null ? null : (MqttClient) field.get(old);
            try {
                if (client != null)
                    client.disconnectForcibly(0, 100);    // 0 would wait without end for the broker to close it
            } catch (Exception e) {
                // already gone with its broker
            }
        }
        instance.set(null, null);
        WidgetMqttManager.widgetMqttManager = null;    // the widget's client, made for the broker of its time
        instance = ActivityManager.class.getDeclaredField("activityManager");
        instance.setAccessible(true);
        instance.set(null, null);
        Field subscribers = EventBus.class.getDeclaredField("typesBySubscriber");
        subscribers.setAccessible(true);
        for (Object subscriber : new ArrayList<>(((Map<?, ?>) subscribers.get(EventBus.getDefault())).keySet()))
            if (!(subscriber instanceof UserManager))
                EventBus.getDefault().unregister(subscriber);
        // the user manager subscribes once, when it is made
        if (!EventBus.getDefault().isRegistered(UserManager.getUserManager()))
            EventBus.getDefault().register(UserManager.getUserManager());
    }

    /** Launches the manifest's launcher activity and follows the activities the app starts. */
    public static Activity launch() {
        Application app = RuntimeEnvironment.getApplication();
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        return follow(start(launcher));
    }

    /** Starts an activity for an intent, as the system would, and lets its work run. */
    public static Activity start(Intent intent) {
        Class<? extends Activity> type;
        try {
            type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
        Activity activity = Robolectric.buildActivity(type, intent).setup().get();
        settle();
        return activity;
    }

    /** Goes on to the next activity the app started, while there is one. */
    public static Activity follow(Activity activity) {
        Application app = RuntimeEnvironment.getApplication();
        for (int i = 0; i < 10; i++) {
            settle();
            Intent next = shadowOf(app).getNextStartedActivity();
            if (next == null || next.getComponent() == null)
                return activity;
            activity = start(next);
        }
        return activity;
    }

    /** Runs the main looper until background tasks and posted work are done (bounded). */
    public static void settle() {
        for (int i = 0; i < 50; i++) {
            ShadowLooper.idleMainLooper();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                return;
            }
        }
        ShadowLooper.idleMainLooper();
    }

    /** The texts shown on the activity's window. */
    public static List<String> texts(Activity activity) {
        List<String> texts = new ArrayList<>();
        collect(activity.getWindow().getDecorView(), texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE)
            return;
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            CharSequence hint = ((TextView) view).getHint();
            if (text != null && text.length() > 0)
                texts.add(text.toString());
            else if (hint != null && hint.length() > 0)
                texts.add("(" + hint + ")");
        }
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                collect(((ViewGroup) view).getChildAt(i), texts);
    }

    /** Draws the activity's window into a PNG file. */
    public static void screenshot(Activity activity, String path) throws Exception {
        View decor = activity.getWindow().getDecorView();
        int w = decor.getWidth() > 0 ? decor.getWidth() : 480, h = decor.getHeight() > 0 ? decor.getHeight() : 800;
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(path)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
