/*
 * Test helper that makes a logged-in home screen and selects one of its tabs. home points the
 * application at the local test server's port, logs in, and waits for the login response and its
 * SmartPanic part. It then grants location permissions, builds HomeActivity, and waits for the
 * polls that rebuild the tabs. tab is meant to be called after home: it moves the pager and waits
 * until a resumed fragment of the requested type exists.
 */
package com.renvatro.android.smartpanicsNG.geo;

import static com.renvatro.android.smartpanicsNG.TestSupport.waitUntil;

import android.Manifest;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.renvatro.android.smartpanicsNG.R;
import com.renvatro.android.smartpanicsNG.TestSupport;
import com.renvatro.android.smartpanicsNG.application.RenvaTroApplication;
import com.renvatro.android.smartpanicsNG.features.home.HomeActivity;

import androidx.work.testing.WorkManagerTestInitHelper;

import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

/** The user logged in on the stand-in, the home screen open, one of its tabs shown. */
final class Geo {
    private Geo() {
    }

    static ActivityController<HomeActivity> home() {
        TestSupport.server();
        RenvaTroApplication app = RenvaTroApplication.getAppContext();
        // The test WorkManager is initialised before login and the home screen, which may enqueue
        // work.
        WorkManagerTestInitHelper.initializeTestWorkManager(app);
        app.setIpPort("http://127.0.0.1", String.valueOf(TestSupport.server().port()), "Ana Perez", "1155550000");
        app.doLogin();
        // Waits until the login response and its SmartPanic part have both arrived.
        waitUntil(() -> RenvaTroApplication.getmAppLoginResponse() != null
                && RenvaTroApplication.getmAppLoginResponse().getSmartPanic() != null);
        // Permissions are granted before the activity is built, so the home screen sees them from
        // its first lifecycle calls.
        Shadows.shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        ActivityController<HomeActivity> home = Robolectric.buildActivity(HomeActivity.class).setup();
        // the loaded polls rebuild the tabs once; a tab is chosen after that
        waitUntil(() -> RenvaTroApplication.getAppGlobalData().getPollsEntity() != null);
        ShadowLooper.idleMainLooper();
        return home;
    }

    static <T extends Fragment> T tab(HomeActivity home, int position, Class<T> type) {
        ViewPager pager = home.findViewById(R.id.pager);
        pager.setCurrentItem(position);
        // Changing page does not resume the fragment at once, so this polls until one is shown.
        waitUntil(() -> shown(home, type) != null);
        return shown(home, type);
    }

    private static <T extends Fragment> T shown(HomeActivity home, Class<T> type) {
        for (Fragment f : home.getSupportFragmentManager().getFragments()) {
            // Only a resumed instance counts; fragments of the same type that exist but are not
            // resumed are skipped.
            if (type.isInstance(f) && f.isResumed()) return type.cast(f);
        }
        return null;
    }
}
