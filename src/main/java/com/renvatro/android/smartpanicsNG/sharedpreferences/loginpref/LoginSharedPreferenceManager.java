/*
 * Lazily created singleton that holds the private "login_pref" preference file.
 */
package com.renvatro.android.smartpanicsNG.sharedpreferences.loginpref;

import android.content.Context;
import android.content.SharedPreferences;

public class LoginSharedPreferenceManager {
    private static final String FILE = "login_pref";
    private static LoginSharedPreferenceManager instance;
    private final SharedPreferences preferences;

    private LoginSharedPreferenceManager(Context context) {
        // Uses the application context so the singleton does not keep an activity alive.
        preferences = context.getApplicationContext().getSharedPreferences(FILE, Context.MODE_PRIVATE);
    }

    /**
     * Synchronized so that concurrent first calls build only one instance. The context passed on
     * later calls is ignored.
     */
    public static synchronized LoginSharedPreferenceManager getInstance(Context context) {
        if (instance == null) {
            instance = new LoginSharedPreferenceManager(context);
        }
        return instance;
    }

    public SharedPreferences getPreferences() {
        return preferences;
    }
}
