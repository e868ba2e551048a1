/*
 * Foreground service that listens to the buttons the Flic 2 library already knows and opens the
 * home screen, flagged EXTRA_FROM_BUTTON, when the stored panic button is pressed. onCreate
 * initialises the library's manager. onStartCommand first asks FlicButtonService.stayInForeground
 * whether to keep running, then attaches the shared listener and connects each button. onDestroy
 * detaches the listener again.
 */
package com.renvatro.android.smartpanicsNG.features.btbutton.service;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import com.renvatro.android.smartpanicsNG.features.home.HomeActivity;
import com.renvatro.android.smartpanicsNG.sharedpreferences.btbuttonpref.BtButtonSharedPreferenceRepository;

import io.flic.flic2libandroid.Flic2Button;
import io.flic.flic2libandroid.Flic2ButtonListener;
import io.flic.flic2libandroid.Flic2Manager;

public class Flic2ButtonService extends Service {
    private static final int NOTIFICATION_ID = 327;

    private final Flic2ButtonListener buttonListener = new Flic2ButtonListener() {
        @Override
        public void onButtonSingleOrDoubleClickOrHold(Flic2Button button, boolean wasQueued, boolean lastQueued,
                                                      long timestamp, boolean isSingleClick, boolean isDoubleClick,
                                                      boolean isHold) {
            // Single click, double click and hold all trigger alike; presses from any other known
            // button are ignored.
            if (BtButtonSharedPreferenceRepository.isPanicButtonConfigured()
                    && button.getUuid().equals(BtButtonSharedPreferenceRepository.getBtButtonActionUuid())) {
                Intent home = new Intent(getApplicationContext(), HomeActivity.class);
                home.putExtra(HomeActivity.EXTRA_FROM_BUTTON, true);
                home.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(home);
            }
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        Flic2Manager.initAndGetInstance(getApplicationContext(), new Handler(Looper.getMainLooper()));
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A stop request ends here, before any listener is attached, and START_NOT_STICKY keeps
        // the system from restarting the stopped service.
        if (!FlicButtonService.stayInForeground(this, intent, NOTIFICATION_ID)) return START_NOT_STICKY;
        // Runs on each start command, so buttons paired since the last start also get the
        // listener.
        for (Flic2Button button : Flic2Manager.getInstance().getButtons()) {
            button.addListener(buttonListener);
            button.connect();
        }
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        for (Flic2Button button : Flic2Manager.getInstance().getButtons()) {
            button.removeListener(buttonListener);
        }
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
