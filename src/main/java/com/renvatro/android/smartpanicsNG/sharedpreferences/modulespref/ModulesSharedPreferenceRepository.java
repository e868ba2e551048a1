/*
 * Stores a single boolean, alarm_in_background, in the private "modules" preference file.
 */
package com.renvatro.android.smartpanicsNG.sharedpreferences.modulespref;

import android.content.Context;
import android.content.SharedPreferences;

import com.renvatro.android.smartpanicsNG.application.RenvaTroApplication;

public class ModulesSharedPreferenceRepository {
    private static final String FILE = "modules";
    private static final String ALARM_IN_BACKGROUND = "alarm_in_background";

    private static SharedPreferences prefs() {
        return RenvaTroApplication.getAppContext().getSharedPreferences(FILE, Context.MODE_PRIVATE);
    }

    /**
     * True while an alarm screen has an alarm running that it left in the background.
     */
    public static boolean getAlarmModuleInBackground() {
        // Reads false until a setter has stored a value, so a fresh install starts with no alarm
        // marked as in the background.
        return prefs().getBoolean(ALARM_IN_BACKGROUND, false);
    }

    /**
     * apply() updates the in-memory value at once, so a following getter sees the new value before
     * the disk write ends.
     */
    public static void setAlarmModuleInBackground(boolean inBackground) {
        prefs().edit().putBoolean(ALARM_IN_BACKGROUND, inBackground).apply();
    }
}
