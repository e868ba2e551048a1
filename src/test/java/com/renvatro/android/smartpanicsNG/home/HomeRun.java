/*
 * Opens a HomeActivity for the tests after a finished login, using the phone and accepted licence
 * version the caller chooses; open() uses the default phone and version "3".
 */
package com.renvatro.android.smartpanicsNG.home;

import android.content.Intent;

import androidx.work.testing.WorkManagerTestInitHelper;

import com.renvatro.android.smartpanicsNG.TestSupport;
import com.renvatro.android.smartpanicsNG.application.RenvaTroApplication;
import com.renvatro.android.smartpanicsNG.features.home.HomeActivity;
import com.renvatro.android.smartpanicsNG.sharedpreferences.firstconfigpref.FirstConfigSharedPreferenceRepository;

import org.robolectric.Robolectric;

/** The user set up by the first-run flow (server, name, phone, stored login, accepted terms) opens the home screen; its login runs. */
public final class HomeRun {
    private HomeRun() {
    }

    public static HomeActivity open(String phone, String acceptedLicence, Intent intent) {
        WorkManagerTestInitHelper.initializeTestWorkManager(RenvaTroApplication.getAppContext());
        TestSupport.connectToServer();
        RenvaTroApplication.getAppServerData().setName("Ana Perez");
        RenvaTroApplication.getAppServerData().setPhone("1155550000");
        // This first login always runs with the default phone, and the wait ends once its response
        // carries a smartPanic section.
        RenvaTroApplication.getAppContext().doLogin();
        TestSupport.waitUntil(() -> RenvaTroApplication.getmAppLoginResponse().getSmartPanic() != null);
        // Only now is the caller's phone stored, so the home screen's own login sees it.
        RenvaTroApplication.getAppServerData().setPhone(phone);
        FirstConfigSharedPreferenceRepository.setLicenseVersionAccepted(acceptedLicence);
        int searches = TestSupport.server().received("search").size();
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, intent).setup().get();
        // Only the default phone waits for a new polls search after setup; for other phones the
        // screen comes back as soon as setup ends.
        if (phone.equals("1155550000")) {
            TestSupport.waitUntil(() -> TestSupport.server().received("search").stream().skip(searches).anyMatch("polls"::equals));
        }
        return home;
    }

    public static HomeActivity open() {
        return open("1155550000", "3", new Intent(RenvaTroApplication.getAppContext(), HomeActivity.class));
    }
}
