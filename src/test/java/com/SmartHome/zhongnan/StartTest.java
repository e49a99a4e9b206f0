/*
 * Checks a cold start: launching the app through AppHost in a fresh test environment must land on
 * LoginActivity rather than the main screen.
 */
package com.SmartHome.zhongnan;

import android.app.Activity;

import com.SmartHome.zhongnan.view.Activity.LoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import host.AppHost;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void launcherWithNoSavedUserShowsLogin() {
        Activity activity = AppHost.launch();
        assertEquals(LoginActivity.class, activity.getClass());
    }
}
