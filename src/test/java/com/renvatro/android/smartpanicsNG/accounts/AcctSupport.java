/*
 * Shared setup for the account and vehicle tests. login connects to the server, sets the user's
 * name and phone and waits for the login to yield a token; showTab places one home tab fragment in
 * an empty activity so it can be tested without the home pager.
 */
package com.renvatro.android.smartpanicsNG.accounts;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.renvatro.android.smartpanicsNG.TestSupport;
import com.renvatro.android.smartpanicsNG.application.RenvaTroApplication;
import com.renvatro.android.smartpanicsNG.features.home.HomeViewPagerAdapter;

import androidx.work.testing.WorkManagerTestInitHelper;

import org.robolectric.Robolectric;

/** Account and vehicle tests: the stand-in's user logged in, and a home tab shown as the home pager gives it. */
public final class AcctSupport {
    private AcctSupport() {
    }

    public static void login() {
        // The test WorkManager is set up before login, so any WorkManager call made during login
        // finds an instance.
        WorkManagerTestInitHelper.initializeTestWorkManager(RenvaTroApplication.getAppContext());
        TestSupport.connectToServer();
        RenvaTroApplication.getAppServerData().setName("Ana Perez");
        RenvaTroApplication.getAppServerData().setPhone("1155550000");
        // Name and phone are set before doLogin, and the wait covers the login reply arriving
        // asynchronously.
        RenvaTroApplication.getAppContext().doLogin();
        TestSupport.waitUntil(() -> RenvaTroApplication.getAppConfigData().getAwccUserToken() != null);
    }

    public static AppCompatActivity showTab(int position) {
        AppCompatActivity host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        // HomeViewPagerAdapter.getItem supplies the same fragment the home pager would show at
        // this position; commitNow makes its views exist before the method returns.
        Fragment tab = new HomeViewPagerAdapter(host.getSupportFragmentManager(), host).getItem(position);
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, tab).commitNow();
        return host;
    }
}
