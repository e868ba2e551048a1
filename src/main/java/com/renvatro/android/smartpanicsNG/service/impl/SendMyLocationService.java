/*
 * Background WorkManager job that reports where the device is. doWork reads the newest cached fix
 * through lastKnownLocation and fills an EventPacket with coordinates, accuracy, speed, battery,
 * device id and an optional geofence flag. It then posts the packet as JSON to the alarm handler
 * path, with a timestamp query parameter added. Without a fix the packet is still sent, carrying
 * zero coordinates and status "NULL". A failed send asks WorkManager to retry until the run count
 * reaches SendLogsService.MAX_ATTEMPTS.
 */
package com.renvatro.android.smartpanicsNG.service.impl;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.renvatro.android.smartpanicsNG.application.RenvaTroApplication;
import com.renvatro.android.smartpanicsNG.location.MapsUtils;
import com.renvatro.android.smartpanicsNG.service.connectivity.impl.EventPacket;
import com.renvatro.android.smartpanicsNG.service.connectivity.impl.JsonPostPacketSender;
import com.renvatro.android.smartpanicsNG.utils.ToolBox;
import com.renvatro.android.smartpanicsNG.utils.Util;

import java.util.Date;

/** Sends the device's last known position as a "POSITION" packet. */
public class SendMyLocationService extends Worker {

    /**
     * Event name and code placed in every packet this worker sends.
     */
    public static final String EVENT_POSITION = "POSITION";
    public static final String CODE_POSITION = "POS";

    public SendMyLocationService(@NonNull Context context, @NonNull WorkerParameters params) {
        super(context, params);
    }

    @NonNull
    @Override
    public Result doWork() {
        Context context = getApplicationContext();
        Location location = lastKnownLocation(context);
        // These defaults apply when there is no fix, so the packet still goes out with zeros,
        // status "NULL" and an empty flag.
        String lat = "0", lon = "0", accuracy = "0", status = "NULL", geoFlag = "";
        int speed = 0;
        if (location != null) {
            lat = String.valueOf(location.getLatitude());
            lon = String.valueOf(location.getLongitude());
            accuracy = String.valueOf(location.getAccuracy());
            // Location speed is in metres per second, and multiplying by 3.6 gives km/h: 10 m/s
            // becomes 36.
            speed = Math.round(location.getSpeed() * 3.6f);
            status = "ON";
            // The flag is computed only when at least three geofence coordinates are stored; with
            // fewer it stays empty.
            if (RenvaTroApplication.getAppGlobalData().getGeocercaDealer().getGeocercaCoords().size() > 2) {
                geoFlag = MapsUtils.isValidLocation(location.getLatitude(), location.getLongitude(), location.getAccuracy());
            }
        }
        // Battery percent is rounded to an int, e.g. 57.5 becomes 58.
        EventPacket packet = new EventPacket(null, new Date().getTime(), EVENT_POSITION,
                RenvaTroApplication.getAppContext().getPacketid(), 0, CODE_POSITION, ToolBox.getDeviceImei(context),
                lat, lon, accuracy, status, Math.round(ToolBox.getBatteryLevel(context)), speed,
                "", "", "", "", "", geoFlag);
        try {
            new JsonPostPacketSender("/handler/SmartPanicsAlarmHandler" + Util.getTimeStampParam(true)).send(packet);
            return Result.success();
        } catch (Exception e) {
            // Any exception, not only a network error, leads here. The job retries while the run
            // count, which starts at 0, is below MAX_ATTEMPTS; the run whose count equals it
            // returns failure and ends the work.
            return getRunAttemptCount() < SendLogsService.MAX_ATTEMPTS ? Result.retry() : Result.failure();
        }
    }

    /** The most recent fix of any provider, or null without permission or fix. */
    static Location lastKnownLocation(Context context) {
        // Either fine or coarse permission is enough. With neither, null is returned without
        // touching LocationManager.
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return null;
        }
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (manager == null) return null;
        Location best = null;
        try {
            // Only enabled providers are scanned, and the fix with the latest timestamp wins
            // whatever its accuracy.
            for (String provider : manager.getProviders(true)) {
                Location location = manager.getLastKnownLocation(provider);
                if (location != null && (best == null || location.getTime() > best.getTime())) {
                    best = location;
                }
            }
        } catch (SecurityException e) {
            // Permission can be revoked after the check above, so a SecurityException here is
            // treated as having no fix.
            return null;
        }
        return best;
    }
}
