/*
 * Tracks whether the app's activities are visible, using static flags that other code can read
 * without holding an instance. Start and stop callbacks keep a per-instance counter of started
 * activities, and the foreground flag changes only when that counter crosses zero. Create and
 * destroy callbacks flip a single destroyed flag. Saving instance state asks the activity manager
 * for running tasks and records whether the first task's top activity is in the app's own package.
 * Because the counter lives on the instance while the flags are static, one registered instance
 * should drive the flags.
 */
package com.renvatro.android.smartpanicsNG.application;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import java.util.List;

public class AppLifecycleCallback implements Application.ActivityLifecycleCallbacks {
    /**
     * Only isDestroyed starts true; isInForeground and appIsInTop start false by default.
     */
    public static boolean isInForeground, appIsInTop, isDestroyed = true;
    /**
     * Count of activities between onActivityStarted and onActivityStopped, shared by every
     * activity this callback is registered for.
     */
    private int numStarted = 0;

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        // Reflects only the latest create or destroy event, not a count, so destroying one of two
        // live activities still sets isDestroyed to true.
        isDestroyed = false;
        Log.d("AppLifecycleCallback", "onActivityCreated");
    }

    @Override
    public void onActivityStarted(Activity activity) {
        // Example: start A (0 to 1, foreground set), start B (1 to 2), stop A (2 to 1, still
        // foreground).
        if (numStarted == 0){
            isInForeground = true;
        }
        numStarted++;
        Log.d("AppLifecycleCallback", "onActivityStarted");
    }

    @Override
    public void onActivityResumed(Activity activity) {
        Log.d("AppLifecycleCallback", "onActivityResumed");
    }

    @Override
    public void onActivityPaused(Activity activity) {
        Log.d("AppLifecycleCallback", "onActivityPaused");
    }

    @Override
    public void onActivityStopped(Activity activity) {
        numStarted--;
        // Continuing the example, stopping B takes the count from 1 to 0, which is the only point
        // where the foreground flag is cleared.
        if (numStarted == 0){
            isInForeground = false; //App is going to the background
        }
        Log.d("AppLifecycleCallback", "onActivityStopped");
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        Log.d("AppLifecycleCallback", "onActivitySaveInstanceState");
        ActivityManager am = (ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE);
        // Asks for up to ten tasks, but only the first entry is read below.
        List<ActivityManager.RunningTaskInfo> taskInfo = am.getRunningTasks(10);
        String topActivity = "";
        // The break means only index 0 is used; an empty list leaves topActivity as the empty
        // string.
        for (ActivityManager.RunningTaskInfo rti : taskInfo) {
            topActivity = taskInfo.get(0).topActivity.getPackageName();
            topActivity = taskInfo.get(0).topActivity.getPackageName();
            break;
        }
        Log.d("AppLifecycleCallback", "topActivity: " + topActivity);
        // Exact package-name match, so an empty or foreign top activity yields false.
        appIsInTop = topActivity.contentEquals("com.renvatro.android.smartpanicsNG");
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        isDestroyed = true;
        Log.d("AppLifecycleCallback", "onActivityDestroyed");
    }

}
