/*
 * Persists the setup of a Bluetooth panic button in the private preference file "bt_button": a
 * configured flag, plus the chosen action, its UUID, a name and a server id. Each getter reads the
 * file afresh through prefs(). Each setter writes one key with apply(), which updates memory at
 * once and writes to disk in the background. Unset strings read as empty and the flag reads as
 * false.
 */
package com.renvatro.android.smartpanicsNG.sharedpreferences.btbuttonpref;

import android.content.Context;
import android.content.SharedPreferences;

import com.renvatro.android.smartpanicsNG.application.RenvaTroApplication;

public class BtButtonSharedPreferenceRepository {
    private static final String FILE = "bt_button";
    private static final String CONFIGURED = "configured";
    private static final String ACTION = "action";
    private static final String ACTION_UUID = "action_uuid";
    private static final String NAME = "name";
    private static final String SERVER_ID = "server_id";

    /**
     * Resolved from the application context on every call, so the repository keeps no state of its
     * own.
     */
    private static SharedPreferences prefs() {
        return RenvaTroApplication.getAppContext().getSharedPreferences(FILE, Context.MODE_PRIVATE);
    }

    public static boolean isPanicButtonConfigured() {
        return prefs().getBoolean(CONFIGURED, false);
    }

    public static void setPanicButtonConfigured(boolean configured) {
        prefs().edit().putBoolean(CONFIGURED, configured).apply();
    }

    public static String getBtButtonAction() {
        return prefs().getString(ACTION, "");
    }

    public static void setBtButtonAction(String action) {
        prefs().edit().putString(ACTION, action).apply();
    }

    public static String getBtButtonActionUuid() {
        return prefs().getString(ACTION_UUID, "");
    }

    public static void setBtButtonActionUuid(String uuid) {
        prefs().edit().putString(ACTION_UUID, uuid).apply();
    }

    public static String getBtButtonName() {
        return prefs().getString(NAME, "");
    }

    public static void setBtButtonName(String name) {
        prefs().edit().putString(NAME, name).apply();
    }

    public static String getBtButtonServerId() {
        return prefs().getString(SERVER_ID, "");
    }

    public static void setBtButtonServerId(String id) {
        prefs().edit().putString(SERVER_ID, id).apply();
    }
}
