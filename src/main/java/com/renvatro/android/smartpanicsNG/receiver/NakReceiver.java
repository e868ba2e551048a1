/*
 * Receives the broadcast named by ACTION, wipes the application data and the first-config
 * preferences, and then restarts the app at SplashActivity in a fresh task.
 */
package com.renvatro.android.smartpanicsNG.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.renvatro.android.smartpanicsNG.application.RenvaTroApplication;
import com.renvatro.android.smartpanicsNG.features.flowinit.SplashActivity;
import com.renvatro.android.smartpanicsNG.sharedpreferences.firstconfigpref.FirstConfigSharedPreferenceRepository;

/** The server no longer knows this user: forget the configuration and start the first-run flow again. */
public class NakReceiver extends BroadcastReceiver {

    public static final String ACTION = "com.renvatro.android.smartpanicsNG.NAK_BROADCAST";

    @Override
    public void onReceive(Context context, Intent intent) {
        // Both stores are cleared before the splash is started, so the restarted flow cannot read
        // the old configuration.
        RenvaTroApplication.getAppContext().clearData();
        FirstConfigSharedPreferenceRepository.clear();
        Intent splash = new Intent(context, SplashActivity.class);
        // NEW_TASK is needed because a receiver context is not an activity, and CLEAR_TASK drops
        // any screens of the old session in that task.
        splash.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        context.startActivity(splash);
    }
}
