/*
 * Robolectric test that launches the manifest's launcher activity and follows the activity it
 * starts. It checks that this first screen is ConfigLanguageActivity and shows some text.
 */
package com.renvatro.android.smartpanicsNG;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.renvatro.android.smartpanicsNG.features.flowinit.SplashActivity;
import com.renvatro.android.smartpanicsNG.features.settings.ConfigLanguageActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LauncherTest {

    @Test
    public void launcherStartsAndShowsTheFirstScreen() {
        Activity splash = Robolectric.buildActivity(SplashActivity.class, TestSupport.launcherIntent()).setup().get();
        // Confirms that the manifest launcher really resolves to SplashActivity.
        assertEquals(SplashActivity.class.getName(), TestSupport.launcherIntent().getComponent().getClassName());
        // follow throws if the splash started nothing.
        Activity first = TestSupport.follow(splash);
        assertTrue(first instanceof ConfigLanguageActivity);
        assertTrue(TestSupport.visibleText(first).length() > 0);
    }
}
