package com.renvatro.android.smartpanicsNG;

import android.view.WindowManagerGlobal;

import com.renvatro.android.smartpanicsNG.application.RenvaTroApplication;

import org.robolectric.TestLifecycleApplication;

import java.lang.reflect.Method;

/**
 * The app as the tests run it (robolectric.properties): after each test its windows are removed. The host starts the
 * main queue's barrier tokens anew for each test, so a window left with a pending layout, reached by a late background
 * reply of one test, would remove another window's barrier in the next.
 */
public class TestRenvaTroApplication extends RenvaTroApplication implements TestLifecycleApplication {

    @Override
    public void beforeTest(Method method) {
    }

    @Override
    public void prepareTest(Object test) {
    }

    @Override
    public void afterTest(Method method) {
        WindowManagerGlobal windows = WindowManagerGlobal.getInstance();
        for (String name : windows.getViewRootNames()) {
            windows.removeView(windows.getRootView(name), true);
        }
    }
}
