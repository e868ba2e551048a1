package com.renvatro.android.smartpanicsNG;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

/**
 * The start command (README): starts the server stand-in, launches the manifest's launcher activity as a
 * user starts the app, and prints the text of the first screen the user sees.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        System.out.println("stand-in server on port " + TestSupport.server().port());
        Intent launch = TestSupport.launcherIntent();
        @SuppressWarnings("unchecked")
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(launch.getComponent().getClassName());
        Activity screen = Robolectric.buildActivity(type, launch).setup().get();
        while (screen.isFinishing() && Shadows.shadowOf(screen).peekNextStartedActivity() != null) {
            screen = TestSupport.follow(screen);
        }
        System.out.println("== " + screen.getClass().getSimpleName() + " ==");
        System.out.print(TestSupport.visibleText(screen));
    }
}
