/*
 * Runs a foreground countdown that ticks once a second on the main thread, broadcasts the
 * remaining time to the home screen, and while destination tracking is on enqueues a
 * SendMyLocationService work request at most once a minute. When time runs out, or on "TIMER NOW",
 * it opens MapAlarmsActivity with the delayed SOS codes and stops itself. Control broadcasts
 * arrive through a receiver registered in onCreate, on the main thread, so endTime, running and
 * trackingDestination are only touched there. Photo uploads run on a separate single-thread
 * executor, report progress back through the main handler, and on success queue an image event
 * packet through SendPacketService.
 */
package com.renvatro.android.smartpanicsNG.service.impl;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Location;
import android.net.Uri;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.SystemClock;

import androidx.core.content.ContextCompat;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;

import com.renvatro.android.smartpanicsNG.R;
import com.renvatro.android.smartpanicsNG.application.RenvaTroApplication;
import com.renvatro.android.smartpanicsNG.features.alarmiamhere.MapAlarmsActivity;
import com.renvatro.android.smartpanicsNG.features.common.usecase.ServerReplies;
import com.renvatro.android.smartpanicsNG.features.home.HomeActivity;
import com.renvatro.android.smartpanicsNG.features.log.ReadWriteLog;
import com.renvatro.android.smartpanicsNG.helper.NotificationHelper;
import com.renvatro.android.smartpanicsNG.networking.BaseOkHttpClient;
import com.renvatro.android.smartpanicsNG.networking.http.HttpRequest;
import com.renvatro.android.smartpanicsNG.service.connectivity.impl.EventPacket;
import com.renvatro.android.smartpanicsNG.service.connectivity.impl.JsonPostPacketSender;
import com.renvatro.android.smartpanicsNG.service.connectivity.impl.SendPacketService;
import com.renvatro.android.smartpanicsNG.utils.Constants;
import com.renvatro.android.smartpanicsNG.utils.NetworkUtilities;
import com.renvatro.android.smartpanicsNG.utils.ToolBox;
import com.renvatro.android.smartpanicsNG.utils.Util;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import okhttp3.Call;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okio.BufferedSink;

/**
 * The "on my way" countdown. Started with EXTRA_MINUTES (int) and EXTRA_TRACKING_DESTINATION (boolean); it broadcasts the
 * remaining time every second, and at zero, or on "TIMER NOW", starts the delayed SOS alarm. Controlled by broadcasts
 * of ACTION with the extra "EVENT".
 */
public class OnMyWayService extends Service {

    public static final String ACTION = "com.renvatro.android.smartpanicsNG.service.impl.OnMyWayService";
    public static final String EXTRA_MINUTES = "MINUTES";
    public static final String EXTRA_TRACKING_DESTINATION = "DESTINATION_TRACKING_ENABLED";
    public static final int DEFAULT_MINUTES = 15;
    public static final String EVENT_IMAGE = "SOS_TIMER IMAGE";

    /**
     * Each "TIMER_MIN" event pushes the deadline back by this much: 300,000 ms.
     */
    private static final long EXTRA_TIME_MS = 5 * 60 * 1000L;
    /**
     * This is the minimum gap between location work requests while the destination is tracked.
     */
    private static final long TRACKING_INTERVAL_MS = 60 * 1000L;
    private static final int NOTIFICATION_ID = 331;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final ExecutorService uploader = Executors.newSingleThreadExecutor();
    /**
     * The deadline is on the elapsedRealtime clock, which keeps counting during deep sleep and
     * ignores wall-clock changes.
     */
    private long endTime;
    private long nextTrackingTime;
    private boolean running;
    private boolean trackingDestination;
    /**
     * Volatile because the uploader thread sets it while the main thread reads it to cancel.
     */
    private volatile Call imageCall;
    /**
     * -1 means no queue has been created yet; sendImageEvent creates one on first use.
     */
    private long imageQueueId = -1;

    /**
     * One shared Runnable, so removeCallbacks(tick) drops every pending tick at once.
     */
    private final Runnable tick = this::onTick;

    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            handleEvent(intent);
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        // Registered once per service instance rather than per start; RECEIVER_NOT_EXPORTED keeps
        // other apps' broadcasts out.
        ContextCompat.registerReceiver(this, receiver, new IntentFilter(ACTION), ContextCompat.RECEIVER_NOT_EXPORTED);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent, or one without the extra, falls back to 15 minutes.
        int minutes = intent != null ? intent.getIntExtra(EXTRA_MINUTES, DEFAULT_MINUTES) : DEFAULT_MINUTES;
        trackingDestination = intent != null && intent.getBooleanExtra(EXTRA_TRACKING_DESTINATION, false);
        // For example, 10 minutes sets the deadline to now + 600,000 ms, which replaces any
        // earlier deadline if the service is started again.
        endTime = SystemClock.elapsedRealtime() + minutes * 60 * 1000L;
        // Setting this to now makes the first tick request a location right away when tracking is
        // on.
        nextTrackingTime = SystemClock.elapsedRealtime();
        running = true;
        startForeground(NOTIFICATION_ID, new NotificationHelper(this)
                .getEventNotificationChannel(getString(R.string.app_name), getString(R.string.on_the_go))
                .setAutoCancel(false)
                .setOngoing(true)
                .build());
        log("TIMER START " + minutes + " MIN");
        // Clearing the pending tick before ticking directly keeps a single tick chain when a start
        // arrives mid-countdown.
        handler.removeCallbacks(tick);
        onTick();
        // After the process is killed the countdown is not restarted, but a null intent would
        // still be handled above.
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        handler.removeCallbacks(tick);
        // Pairs with the registration in onCreate; unregistering twice would throw.
        unregisterReceiver(receiver);
        Call call = imageCall;
        // Aborts an upload in progress; the cancelled call then ends that task in its catch.
        if (call != null) call.cancel();
        // shutdown refuses new uploads but lets a task already queued run to its end.
        uploader.shutdown();
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Remaining time is recomputed from endTime on every tick, so late ticks (postDelayed does not
     * count deep sleep) only delay the display, never the deadline.
     */
    private void onTick() {
        // Events such as TIMER_MIN call this directly, so dropping the scheduled tick first keeps
        // one chain.
        handler.removeCallbacks(tick);
        if (!running) return;
        long now = SystemClock.elapsedRealtime();
        long remaining = endTime - now;
        // The alarm fires on the first tick at or past the deadline, even if that tick is late.
        if (remaining <= 0) {
            fireAlarm();
            return;
        }
        if (trackingDestination && now >= nextTrackingTime) {
            // For example, with tracking on at now = 0 a request is enqueued and the next one
            // waits until 60,000 ms; the ticks in between skip it.
            nextTrackingTime = now + TRACKING_INTERVAL_MS;
            WorkManager.getInstance(this).enqueue(OneTimeWorkRequest.from(SendMyLocationService.class));
        }
        sendTime(format(remaining));
        handler.postDelayed(tick, 1000);
    }

    static String format(long remainingMs) {
        // Seconds are rounded up, so 61,500 ms gives 62 s and "01:02", and 999 ms gives "00:01". A
        // running countdown therefore never shows "00:00".
        long seconds = (remainingMs + 999) / 1000;
        long hours = seconds / 3600;
        if (hours > 0) {
            // From one hour on, hours come first without padding: 3,600,000 ms gives "1:00:00".
            return String.format(Locale.US, "%d:%02d:%02d", hours, (seconds / 60) % 60, seconds % 60);
        }
        return String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60);
    }

    private void handleEvent(Intent intent) {
        String event = intent.getStringExtra("EVENT");
        // A broadcast without "EVENT", or with an unknown value, is ignored.
        if (event == null) return;
        switch (event) {
            case "TIMER_CANCEL":
                // The three timer events are ignored once the countdown has ended, so a late
                // cancel cannot re-run finish.
                if (!running) return;
                log("TIMER CANCEL");
                finish();
                break;
            case "TIMER NOW":
                if (!running) return;
                log("TIMER NOW");
                fireAlarm();
                break;
            case "TIMER_MIN":
                if (!running) return;
                // For example, with 2:00 left the deadline moves so that 7:00 remains, and the
                // tick below broadcasts it at once.
                endTime += EXTRA_TIME_MS;
                log("TIMER +5 MIN");
                onTick();
                break;
            case "DESTINATION_TRACKING":
                // This is applied even when not running, but onTick then returns right away.
                // Resetting nextTrackingTime makes a just-enabled tracking send a location on this
                // tick.
                trackingDestination = intent.getBooleanExtra("DESTINATION_TRACKING_ENABLED", false);
                nextTrackingTime = SystemClock.elapsedRealtime();
                onTick();
                break;
            case "SEND_IMAGE":
                // Photo events do not check running, so they work before or after the countdown.
                sendImage(intent.getStringExtra("PHOTO_PATH"), intent.getStringExtra("SIMPLE_PHOTO_PATH"));
                break;
            case "CANCEL_IMAGE":
                Call call = imageCall;
                // Cancelling makes the blocked execute() throw, and onImageSent then reports it as
                // cancelled rather than failed.
                if (call != null) call.cancel();
                break;
        }
    }

    /** Starts the delayed SOS alarm the way HomeActivity does, then ends the countdown. */
    private void fireAlarm() {
        log("TIMER FIRED");
        Intent alarm = new Intent(this, MapAlarmsActivity.class);
        alarm.putExtra("code", RenvaTroApplication.getAppConfigData().getSosDelayedCode());
        alarm.putExtra("cancelCode", RenvaTroApplication.getAppConfigData().getSosDelayedRestorationCode());
        alarm.putExtra("alarm", Constants.SOS_TIMER);
        // NEW_TASK is needed because the activity is started from a service context.
        alarm.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(alarm);
        // Finishing after the start clears running, so no later tick or "TIMER NOW" can fire the
        // alarm a second time.
        finish();
    }

    private void finish() {
        // running is cleared first, so ticks and events that arrive before the service is gone do
        // nothing.
        running = false;
        handler.removeCallbacks(tick);
        // An empty time string is the final update the home screen receives.
        sendTime("");
        // true also removes the ongoing notification.
        stopForeground(true);
        stopSelf();
    }

    private void sendTime(String time) {
        Intent intent = new Intent(HomeActivity.ON_MY_WAY_ALARM_BROADCAST);
        intent.putExtra(HomeActivity.ON_MY_WAY_ALARM_TIME, time);
        intent.putExtra(HomeActivity.ON_MY_WAY_TRACKING_DESTINATION, trackingDestination);
        // setPackage limits delivery to receivers in this app.
        intent.setPackage(getPackageName());
        sendBroadcast(intent);
    }

    private void sendImageBroadcast(String key, Object value) {
        Intent intent = new Intent(HomeActivity.ON_MY_WAY_IMAGE_BROADCAST);
        // value must be an Integer or a Boolean; anything else fails at the Boolean cast.
        if (value instanceof Integer) {
            intent.putExtra(key, (Integer) value);
        } else {
            intent.putExtra(key, (Boolean) value);
        }
        intent.setPackage(getPackageName());
        sendBroadcast(intent);
    }

    /** Uploads the photo; progress and result go out as ON_MY_WAY_IMAGE_BROADCAST, then the server gets an image event. */
    private void sendImage(String photoPath, String name) {
        // A null path is ignored, and no progress broadcast is sent for it.
        if (photoPath == null) return;
        File file = new File(photoPath);
        log("SENDING PICTURE: " + photoPath);
        sendImageBroadcast(HomeActivity.ON_MY_WAY_IMAGE_PROGRESS, 0);
        uploader.execute(() -> {
            boolean ok = false;
            Call call = null;
            try {
                // Uri.encode escapes both query values. The name falls back to the file name for
                // the URL, but later steps still get the original name.
                String url = NetworkUtilities.getBaseUrl() + "/rest/upload/image?imei="
                        + Uri.encode(ToolBox.getDeviceImei(this)) + "&name=" + Uri.encode(name != null ? name : file.getName());
                Request request = HttpRequest.withUserToken(url).post(new ProgressBody(file)).build();
                call = BaseOkHttpClient.getClient().newCall(request);
                // Published so that CANCEL_IMAGE and onDestroy can cancel this call from the main
                // thread.
                imageCall = call;
                try (Response response = call.execute()) {
                    ResponseBody body = response.body();
                    // A non-2xx status or a reply refused by checkSuccess throws, and the catch
                    // below turns it into a failure.
                    if (!response.isSuccessful()) throw new IOException("HTTP " + response.code());
                    ServerReplies.checkSuccess(body != null ? body.string() : "{}");
                    ok = true;
                }
            } catch (Exception e) {
                // Every failure lands here, including cancellation and a missing file.
                ok = false;
            }
            // Cleared after the call ends, so a later cancel does not target a finished call.
            imageCall = null;
            // isCanceled separates a user cancellation from an ordinary failure, since both leave
            // ok false.
            boolean cancelled = call != null && call.isCanceled();
            boolean success = ok;
            // Logging and broadcasts happen on the main thread through the handler.
            handler.post(() -> onImageSent(success, cancelled, photoPath, name));
        });
    }

    private void onImageSent(boolean success, boolean cancelled, String photoPath, String name) {
        if (cancelled) {
            log("PICTURE CANCELLED: " + photoPath);
            // A cancelled upload sends progress 100 instead of a status, so no success or error
            // result is broadcast.
            sendImageBroadcast(HomeActivity.ON_MY_WAY_IMAGE_PROGRESS, 100);
            return;
        }
        log((success ? "PICTURE SENT: " : "ERROR SENDING PICTURE: ") + photoPath);
        sendImageBroadcast(HomeActivity.ON_MY_WAY_IMAGE_STATUS, success);
        if (success) {
            // The image event is queued only after the upload has succeeded.
            sendImageEvent(name);
        }
    }

    private void sendImageEvent(String name) {
        if (imageQueueId < 0) {
            // The timestamp parameter is computed once, when the queue is created, so every later
            // image event of this instance goes to that same path.
            imageQueueId = SendPacketService.getInstance().createQueue(
                    new JsonPostPacketSender("/handler/SmartPanicsAlarmHandler" + Util.getTimeStampParam(true)));
        }
        // Without a known location, the coordinates and accuracy are "0" and the status is "NULL".
        Location location = SendMyLocationService.lastKnownLocation(this);
        // The listener is null, so the send result only shows up in SendPacketService's log.
        EventPacket packet = new EventPacket(null, new Date().getTime(), EVENT_IMAGE,
                RenvaTroApplication.getAppContext().getPacketid(), 0,
                RenvaTroApplication.getAppContext().getSosDelayedSendImageCode(), ToolBox.getDeviceImei(this),
                location != null ? String.valueOf(location.getLatitude()) : "0",
                location != null ? String.valueOf(location.getLongitude()) : "0",
                location != null ? String.valueOf(location.getAccuracy()) : "0",
                location != null ? "ON" : "NULL",
                Math.round(ToolBox.getBatteryLevel(this)), 0, "", name, "", "", "", "");
        SendPacketService.getInstance().sendPacket(packet, imageQueueId);
    }

    private void log(String message) {
        String date = ToolBox.getLogDateString();
        // getLogDateString must return at least 14 characters: the first 8 and the next 6 are
        // passed as separate fields.
        new ReadWriteLog().writeOnLog(Constants.SOS_TIMER, date.substring(0, 8), date.substring(8, 14), message,
                RenvaTroApplication.getAppContext().getSosDelayedSendImageCode(), "");
    }

    /** The JPEG file as request body; reports the percentage sent. */
    private class ProgressBody extends RequestBody {
        private final File file;

        ProgressBody(File file) {
            this.file = file;
        }

        @Override
        public MediaType contentType() {
            return MediaType.parse("image/jpeg");
        }

        @Override
        public long contentLength() {
            return file.length();
        }

        @Override
        public void writeTo(BufferedSink sink) throws IOException {
            // The floor of 1 avoids dividing by zero when the file is empty.
            long total = Math.max(1, file.length());
            long sent = 0;
            int lastPercent = 0;
            byte[] buffer = new byte[8192];
            try (InputStream in = new FileInputStream(file)) {
                int n;
                while ((n = in.read(buffer)) > 0) {
                    sink.write(buffer, 0, n);
                    sent += n;
                    // For a 20,000-byte file, the 8192-byte reads give 40, 81 and then 100
                    // percent.
                    int percent = (int) (sent * 100 / total);
                    // Only changed percentages are posted, so there are at most about 100 progress
                    // broadcasts per upload.
                    if (percent != lastPercent) {
                        lastPercent = percent;
                        // writeTo runs on the uploading thread, so the broadcast is handed to the
                        // main handler with this read's percent captured.
                        handler.post(() -> sendImageBroadcast(HomeActivity.ON_MY_WAY_IMAGE_PROGRESS, percent));
                    }
                }
            }
        }
    }
}
