/*
 * Reads and writes the server IP and port as strings in the "login_pref" file owned by
 * LoginSharedPreferenceManager; both return empty strings when unset.
 */
package com.renvatro.android.smartpanicsNG.sharedpreferences.loginpref;

import android.content.SharedPreferences;

import com.renvatro.android.smartpanicsNG.application.RenvaTroApplication;

/**
 * The server address as last typed in the connection screen.
 */
public class LoginSharedPreferenceRepository {
    private static final String IP = "ip";
    private static final String PORT = "port";

    /**
     * Goes through the singleton rather than opening the file itself, so both classes use the one
     * SharedPreferences object the manager holds.
     */
    private static SharedPreferences prefs() {
        return LoginSharedPreferenceManager.getInstance(RenvaTroApplication.getAppContext()).getPreferences();
    }

    public static String getIp() {
        return prefs().getString(IP, "");
    }

    public static void setIp(String ip) {
        prefs().edit().putString(IP, ip).apply();
    }

    public static String getPort() {
        return prefs().getString(PORT, "");
    }

    public static void setPort(String port) {
        prefs().edit().putString(PORT, port).apply();
    }
}
