/*
 * Keeps the first-run flags and values in the "CONFIG" preference file: whether setup finished,
 * whether a language was chosen, whether terms are still pending, the accepted license version and
 * a dealer string. Getters read through prefs() on each call, and setters write one key with
 * apply(). clear puts the flow back to its initial state.
 */
package com.renvatro.android.smartpanicsNG.sharedpreferences.firstconfigpref;

import android.content.Context;
import android.content.SharedPreferences;

import com.renvatro.android.smartpanicsNG.application.RenvaTroApplication;

/**
 * State of the first-run flow. The file "CONFIG" with key "CONFIG_FINISHED" is also read by
 * ConfigLanguageActivity.
 */
public class FirstConfigSharedPreferenceRepository {
    /**
     * Renaming this file or the CONFIG_FINISHED key would stop the other reader of the flag from
     * finding it.
     */
    private static final String FILE = "CONFIG";
    private static final String CONFIG_FINISHED = "CONFIG_FINISHED";
    private static final String LANGUAGE_SETTED = "LANGUAGE_SETTED";
    private static final String TERMS_NOT_SETTED = "TERMS_NOT_SETTED";
    private static final String LICENSE_VERSION_ACCEPTED = "LICENSE_VERSION_ACCEPTED";
    private static final String DEALER = "DEALER";

    private static SharedPreferences prefs() {
        return RenvaTroApplication.getAppContext().getSharedPreferences(FILE, Context.MODE_PRIVATE);
    }

    public static boolean isFirstConfigAppFinished() {
        return prefs().getBoolean(CONFIG_FINISHED, false);
    }

    public static void setFirstConfigAppFinished(boolean finished) {
        prefs().edit().putBoolean(CONFIG_FINISHED, finished).apply();
    }

    public static boolean isLanguageAppSetted() {
        return prefs().getBoolean(LANGUAGE_SETTED, false);
    }

    public static void setLanguageAppSetted(boolean setted) {
        prefs().edit().putBoolean(LANGUAGE_SETTED, setted).apply();
    }

    /**
     * This flag is inverted and defaults to true, so before anything is stored the terms count as
     * not yet set.
     */
    public static boolean isTermsAppNotSetted() {
        return prefs().getBoolean(TERMS_NOT_SETTED, true);
    }

    public static void setTermsAppNotSetted(boolean notSetted) {
        prefs().edit().putBoolean(TERMS_NOT_SETTED, notSetted).apply();
    }

    public static String getLicenseVersionAccepted() {
        return prefs().getString(LICENSE_VERSION_ACCEPTED, "");
    }

    public static void setLicenseVersionAccepted(String version) {
        prefs().edit().putString(LICENSE_VERSION_ACCEPTED, version).apply();
    }

    public static String getDealer() {
        return prefs().getString(DEALER, "");
    }

    public static void setDealer(String dealer) {
        prefs().edit().putString(DEALER, dealer).apply();
    }

    /**
     * Removes only these five keys, not the whole file, so any other key stored in "CONFIG"
     * survives. Afterwards the finished and language flags read false and the terms flag reads
     * true again.
     */
    public static void clear() {
        prefs().edit()
                .remove(CONFIG_FINISHED)
                .remove(LANGUAGE_SETTED)
                .remove(TERMS_NOT_SETTED)
                .remove(LICENSE_VERSION_ACCEPTED)
                .remove(DEALER)
                .apply();
    }
}
