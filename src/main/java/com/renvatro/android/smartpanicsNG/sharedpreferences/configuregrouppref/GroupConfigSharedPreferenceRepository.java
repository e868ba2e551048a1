/*
 * Stores one integer setting, configure_group_enabled, in the private preference file
 * "group_config"; it reads 0 when it was never written.
 */
package com.renvatro.android.smartpanicsNG.sharedpreferences.configuregrouppref;

import android.content.Context;
import android.content.SharedPreferences;

import com.renvatro.android.smartpanicsNG.application.RenvaTroApplication;

public class GroupConfigSharedPreferenceRepository {
    private static final String FILE = "group_config";
    private static final String CONFIGURE_GROUP_ENABLED = "configure_group_enabled";

    private static SharedPreferences prefs() {
        return RenvaTroApplication.getAppContext().getSharedPreferences(FILE, Context.MODE_PRIVATE);
    }

    public static int getConfigureGroupEnabled() {
        return prefs().getInt(CONFIGURE_GROUP_ENABLED, 0);
    }

    public static void setConfigureGroupEnabled(int enabled) {
        prefs().edit().putInt(CONFIGURE_GROUP_ENABLED, enabled).apply();
    }

    /**
     * Clears every key in the file, so the getter returns 0 afterwards.
     */
    public static void clear() {
        prefs().edit().clear().apply();
    }
}
