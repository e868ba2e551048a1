/*
 * Does the same job as Flic2ButtonService for buttons of the older Flic library: the known buttons
 * get one listener that opens the home screen when the configured button is pressed. It also holds
 * stayInForeground, which both services call at the top of onStartCommand. That call either stops
 * the service on STOP_FOREGROUND_ACTION or posts a foreground notification and keeps it running.
 */
package com.renvatro.android.smartpanicsNG.features.btbutton.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.renvatro.android.smartpanicsNG.R;
import com.renvatro.android.smartpanicsNG.features.home.HomeActivity;
import com.renvatro.android.smartpanicsNG.helper.NotificationHelper;
import com.renvatro.android.smartpanicsNG.sharedpreferences.btbuttonpref.BtButtonSharedPreferenceRepository;
import com.renvatro.android.smartpanicsNG.utils.Constants;

import io.flic.poiclib.FlicButton;
import io.flic.poiclib.FlicButtonAdapter;
import io.flic.poiclib.FlicManager;

public class FlicButtonService extends Service {
    /**
     * Differs from Flic2ButtonService's 327, so the two services' foreground notifications don't
     * replace each other.
     */
    private static final int NOTIFICATION_ID = 326;

    private final FlicButtonAdapter buttonListener = new FlicButtonAdapter() {
        @Override
        public void onButtonSingleOrDoubleClickOrHold(FlicButton button, boolean wasQueued, int timeDiff,
                                                      boolean isSingleClick, boolean isDoubleClick, boolean isHold) {
            // getButtonUuid must equal the stored action uuid; the kind of press is not checked.
            if (BtButtonSharedPreferenceRepository.isPanicButtonConfigured()
                    && button.getButtonUuid().equals(BtButtonSharedPreferenceRepository.getBtButtonActionUuid())) {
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
        // Must precede getManager, which onStartCommand and onDestroy call.
        FlicManager.init(getApplicationContext());
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (!stayInForeground(this, intent, NOTIFICATION_ID)) return START_NOT_STICKY;
        for (FlicButton button : FlicManager.getManager().getKnownButtons()) {
            button.addEventListener(buttonListener);
            button.connect();
        }
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        for (FlicButton button : FlicManager.getManager().getKnownButtons()) {
            button.removeEventListener(buttonListener);
        }
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /** Stops the service on STOP_FOREGROUND_ACTION (false); otherwise keeps it in the foreground (true). */
    static boolean stayInForeground(Service service, Intent intent, int notificationId) {
        // A null intent, as on a sticky restart, is not a stop request, so the service goes back
        // to the foreground.
        if (intent != null && Constants.STOP_FOREGROUND_ACTION.equals(intent.getAction())) {
            service.stopForeground(true);
            service.stopSelf();
            return false;
        }
        // Called on every start that is not a stop; Android requires a service started with
        // startForegroundService to call startForeground soon after.
        service.startForeground(notificationId, new NotificationHelper(service.getApplicationContext())
                .getEventNotificationChannel(service.getString(R.string.app_name), service.getString(R.string.bt_btn))
                .setSmallIcon(R.drawable.icon_tracking_notification)
                .build());
        return true;
    }
}
