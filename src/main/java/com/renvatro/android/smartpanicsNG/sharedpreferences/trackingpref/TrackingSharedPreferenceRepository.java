/*
 * Stores this device's tracking settings in the private "tracking" preference file: the enabled
 * state, the distance and time thresholds, and the hide mode. Each getter reads the file on every
 * call and each setter writes one key with apply(), so no value is cached here.
 */
package com.renvatro.android.smartpanicsNG.sharedpreferences.trackingpref;

import android.content.Context;
import android.content.SharedPreferences;

import com.renvatro.android.smartpanicsNG.application.RenvaTroApplication;

/**
 * Tracking of this device: enabled 0 = unavailable, 1 = available but off, 2 = on; distance in
 * metres; time in minutes between reports; hide mode hides the position from the group.
 */
public class TrackingSharedPreferenceRepository {
    private static final String FILE = "tracking";
    private static final String ENABLED = "enabled";
    private static final String DISTANCE = "distance";
    private static final String TIME = "time";
    private static final String HIDE_MODE = "hide_mode";

    private static SharedPreferences prefs() {
        return RenvaTroApplication.getAppContext().getSharedPreferences(FILE, Context.MODE_PRIVATE);
    }

    public static int getTrackingEnabled() {
        // Defaults to 0, so a device with nothing stored is treated as having tracking
        // unavailable.
        return prefs().getInt(ENABLED, 0);
    }

    public static void setTrackingEnabled(int enabled) {
        prefs().edit().putInt(ENABLED, enabled).apply();
    }

    public static int getTrackingDistance() {
        // Distance and time both read 0 when unset; callers get no fallback interval from here.
        return prefs().getInt(DISTANCE, 0);
    }

    public static void setTrackingDistance(int distance) {
        prefs().edit().putInt(DISTANCE, distance).apply();
    }

    public static int getTrackingTime() {
        return prefs().getInt(TIME, 0);
    }

    public static void setTrackingTime(int minutes) {
        prefs().edit().putInt(TIME, minutes).apply();
    }

    public static boolean getTrackingHideMode() {
        return prefs().getBoolean(HIDE_MODE, false);
    }

    public static void setTrackingHideMode(boolean hideMode) {
        prefs().edit().putBoolean(HIDE_MODE, hideMode).apply();
    }

    /**
     * Wipes the whole file, which returns all four values to their defaults.
     */
    public static void clear() {
        prefs().edit().clear().apply();
    }
}
