// The start command (see README): launches the app under Robolectric with the stand-ins running on
// 127.0.0.1, prints the screen it reached and writes a screenshot.
package host;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Test
    public void start() throws Exception {
        Hosts hosts = new Hosts().start();
        Activity activity = AppHost.launch();
        String shot = System.getProperty("screenshot", "target/screen.png");
        AppHost.screenshot(activity, shot);
        System.out.println("SCREEN: " + activity.getClass().getName());
        for (String text : AppHost.texts(activity))
            System.out.println("  " + text);
        System.out.println("SCREENSHOT: " + shot);
        hosts.stop();
    }
}
