/*
 * Robolectric tests drive the home screen against the test server reached through TestSupport,
 * each opening a HomeActivity through HomeRun. They then check three things: the "search" and
 * "packet" entries the server received, the screen's views and dialogs, and shared state in
 * RenvaTroApplication. Server counts are taken before an action and compared after it, so traffic
 * from earlier logins is never counted. Private helpers find a view by exact text, click its
 * nearest clickable ancestor, and wait for the app to start SplashActivity, which is how a test
 * sees the first-run flow begin again.
 */
package com.renvatro.android.smartpanicsNG.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.location.LocationManager;
import android.widget.ImageView;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;
import androidx.work.testing.WorkManagerTestInitHelper;

import com.renvatro.android.smartpanicsNG.R;
import com.renvatro.android.smartpanicsNG.TestSupport;
import com.renvatro.android.smartpanicsNG.application.RenvaTroApplication;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.renvatro.android.smartpanicsNG.features.common.login.entity.login.response.LoginResponse;
import com.renvatro.android.smartpanicsNG.features.flowinit.SplashActivity;
import com.renvatro.android.smartpanicsNG.features.home.HomeActivity;
import com.renvatro.android.smartpanicsNG.features.home.HomeViewPagerAdapter;
import com.renvatro.android.smartpanicsNG.features.polls.PollsActivity;
import com.renvatro.android.smartpanicsNG.service.impl.SendMyLocationService;
import com.renvatro.android.smartpanicsNG.sharedpreferences.firstconfigpref.FirstConfigSharedPreferenceRepository;
import com.renvatro.android.smartpanicsNG.sharedpreferences.trackingpref.TrackingSharedPreferenceRepository;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowLooper;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {

    /**
     * Depth-first search for the first TextView whose whole text equals text. Children are tried
     * in index order, and null comes back when nothing in the subtree matches, so "MIS MENSAJES"
     * would not match a row reading "MIS MENSAJES (1)".
     */
    private static View withText(View view, String text) {
        if (view instanceof TextView && ((TextView) view).getText().toString().equals(text)) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = withText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /**
     * A drawer row may hold its click listener on a parent rather than on the text view, so this
     * climbs parents until one has a listener and clicks that one.
     */
    private static void click(View view) {
        while (!view.hasOnClickListeners()) view = (View) view.getParent();
        view.performClick();
    }

    /**
     * getNextStartedActivity removes each intent it returns, so every poll consumes one started
     * activity. Earlier starts are skipped until a SplashActivity start turns up.
     */
    private static void waitForFirstRun() {
        Application app = RenvaTroApplication.getAppContext();
        TestSupport.waitUntil(() -> {
            Intent next = Shadows.shadowOf(app).getNextStartedActivity();
            return next != null && next.getComponent() != null && next.getComponent().getClassName().equals(SplashActivity.class.getName());
        });
    }

    @Test
    public void firstResumeLogsInLoadsTheDataChainOnceAndFillsTheDrawer() {
        // Taken before HomeRun.open, so the slice below covers the helper's login as well as the
        // home screen's own loading.
        int before = TestSupport.server().received("search").size();
        HomeActivity home = HomeRun.open();
        TestSupport.waitUntil(() -> RenvaTroApplication.getAppGlobalData().getInboxUnreadMessages() == 1
                && RenvaTroApplication.getAppGlobalData().getPollsEntity() != null
                && RenvaTroApplication.getAppGlobalData().getPollsEntity().getTotal() == 1);
        List<String> searches = TestSupport.server().received("search");
        searches = searches.subList(before, searches.size());
        // Dropping every other search name leaves only these four, so the equality proves each was
        // searched once and in this order; a second "polls" would make the list five long.
        searches.retainAll(List.of("modules", "mailSender", "geofences", "polls"));
        assertEquals(List.of("modules", "mailSender", "geofences", "polls"), searches);
        home.findViewById(R.id.button_nav_view).performClick();
        // Gives the drawer's opening a second of main-looper time before its list is read.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        View menu = home.findViewById(R.id.menuList);
        // An exact 600 by 4000 pixel measure and layout pass makes the list create its row views;
        // withText only walks children that exist.
        menu.measure(View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        menu.layout(0, 0, 600, 4000);
        for (String row : new String[]{"MIS ALARMAS", "MIS CUENTAS", "MIS MENSAJES (1)", "ENCUESTAS", "1"}) {
            assertTrue(row, withText(menu, row) != null);
        }
        click(withText(home.findViewById(R.id.menuList), "ENCUESTAS"));
        assertEquals(PollsActivity.class.getName(), Shadows.shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aLoginRefreshSixHoursLaterReloadsTheWholeChain() {
        HomeActivity home = HomeRun.open();
        int polls = Collections.frequency(TestSupport.server().received("search"), "polls");
        // Six hours is 21,600,000 ms, so this puts the last terms check one millisecond past that
        // age. The pause and resume that follow are what make the screen look at it.
        RenvaTroApplication.getAppContext().setLasttimeTermsChecked(System.currentTimeMillis() - 21600001L);
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(home);
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(home);
        // Passes once the server has seen at least one more polls search than before the resume,
        // showing the chain ran again.
        TestSupport.waitUntil(() -> Collections.frequency(TestSupport.server().received("search"), "polls") > polls);
    }

    @Test
    public void newerLicenceShowsTheTermsAndDeclineSendsClnaThenRestartsTheFirstRun() {
        // Licence version "2" counts as accepted here, so the terms panel opens on top of the home
        // screen.
        HomeActivity home = HomeRun.open("1155550000", "2", new Intent(RenvaTroApplication.getAppContext(), HomeActivity.class));
        assertEquals(View.VISIBLE, home.findViewById(R.id.rlTerms).getVisibility());
        assertTrue(((TextView) home.findViewById(R.id.tvLicense)).getText().toString().startsWith("Condiciones de uso"));
        // Declining first shows the llAlertLicense confirmation; only btnYes carries the decline
        // out.
        home.findViewById(R.id.btn_cancel).performClick();
        assertEquals(View.VISIBLE, home.findViewById(R.id.llAlertLicense).getVisibility());
        int packets = TestSupport.server().received("packet").size();
        home.findViewById(R.id.btnYes).performClick();
        // Both must hold: a new packet reached the server and the stored server IP was cleared.
        TestSupport.waitUntil(() -> TestSupport.server().received("packet").size() > packets
                && RenvaTroApplication.getAppServerData().getIp() == null);
        assertTrue(TestSupport.server().received("packet").get(packets).contains("\"CLNA\""));
        waitForFirstRun();
    }

    @Test
    public void acceptingTheTermsStoresTheVersion() {
        HomeActivity home = HomeRun.open("1155550000", "2", new Intent(RenvaTroApplication.getAppContext(), HomeActivity.class));
        home.findViewById(R.id.btnOk).performClick();
        assertEquals(View.GONE, home.findViewById(R.id.rlTerms).getVisibility());
        assertEquals("3", FirstConfigSharedPreferenceRepository.getLicenseVersionAccepted());
    }

    @Test
    public void removedAccountShowsOneNakDialogWhoseButtonReturnsToTheFirstRun() {
        // Any phone other than the default makes HomeRun skip its polls wait, so this returns
        // right after setup while the nak path is still running.
        HomeActivity home = HomeRun.open("999", "3", new Intent(RenvaTroApplication.getAppContext(), HomeActivity.class));
        TestSupport.waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        // Exactly one AlertDialog may have been shown, so a repeated nak dialog fails the test.
        assertEquals(1, ShadowAlertDialog.getShownDialogs().stream().filter(d -> d instanceof AlertDialog).count());
        AlertDialog nak = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(home.getString(R.string.nak_message), Shadows.shadowOf(nak).getMessage().toString());
        assertEquals(null, RenvaTroApplication.getAppServerData().getIp());
        nak.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        waitForFirstRun();
    }

    @Test
    public void trackingLabelFollowsTheDistanceAndSendPositionNowPostsAPosition() throws Exception {
        HomeActivity home = HomeRun.open();
        TrackingSharedPreferenceRepository.setTrackingEnabled(2);
        // Distance and expected label pairs test the band edges: 500 gives the high label, 1500 is
        // still medium, and 1501 is low. Each distance is stored before setupTrackingLayout
        // rebuilds the label.
        int[][] bands = {{500, R.string.high_frequency}, {1500, R.string.medium_frequency}, {1501, R.string.low_frequency}};
        for (int[] band : bands) {
            TrackingSharedPreferenceRepository.setTrackingDistance(band[0]);
            home.setupTrackingLayout();
            assertEquals(home.getString(band[1]), ((TextView) home.findViewById(R.id.labelTrackingDistance)).getText().toString());
        }
        home.findViewById(R.id.layout_tracking).performLongClick();
        assertEquals(View.VISIBLE, home.findViewById(R.id.layoutTrackingOptions).getVisibility());
        home.findViewById(R.id.btnHideMode).performClick();
        assertTrue(TrackingSharedPreferenceRepository.getTrackingHideMode());
        // Counted after the hide-mode change, so only the packet caused by btnUpdatePos counts;
        // the long press reopens the options first.
        int packets = TestSupport.server().received("packet").size();
        home.findViewById(R.id.layout_tracking).performLongClick();
        home.findViewById(R.id.btnUpdatePos).performClick();
        assertEquals(View.GONE, home.findViewById(R.id.layoutTrackingOptions).getVisibility());
        // The upload is WorkManager work tagged with the worker's class name. The test driver
        // marks its constraints met so it can run.
        for (WorkInfo work : WorkManager.getInstance(home).getWorkInfosByTag(SendMyLocationService.class.getName()).get()) {
            WorkManagerTestInitHelper.getTestDriver(home).setAllConstraintsMet(work.getId());
        }
        TestSupport.waitUntil(() -> TestSupport.server().received("packet").size() > packets);
        assertTrue(TestSupport.server().received("packet").get(packets).contains("\"POSITION\""));
    }

    @Test
    public void tabsFollowTheModesAndAreFoundByIcon() {
        HomeActivity home = HomeRun.open();
        HomeViewPagerAdapter tabs = new HomeViewPagerAdapter(home.getSupportFragmentManager(), home);
        // getPageIndex maps a tab icon resource to its position, so positions 2 and 5 depend on
        // which modes the test login enables.
        assertEquals(2, tabs.getPageIndex(R.drawable.icon_moviles));
        assertEquals(5, tabs.getPageIndex(R.drawable.icon_alertas));
        assertEquals("Alertas", tabs.getPageTitle(5));
        assertTrue(tabs.getIsTabEnabled(1));
    }

    @Test
    public void backClosesTheDrawerElseAsksBeforeExit() {
        HomeActivity home = HomeRun.open();
        home.findViewById(R.id.button_nav_view).performClick();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        // With the drawer open, the first back press only closes it. The second press, with
        // nothing open, asks before quitting.
        home.onBackPressed();
        assertFalse(home.isFinishing());
        home.onBackPressed();
        AlertDialog quit = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(home.getString(R.string.quit_alert), Shadows.shadowOf(quit).getMessage().toString());
        quit.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(home.isFinishing());
    }

    @Test
    public void gpsPromptBadgeBroadcastPollAlarmHeaderImageAndConfigChange() {
        // GPS is switched off before the screen opens, so a dialog titled with title_gps must
        // appear among all dialogs shown.
        Shadows.shadowOf((LocationManager) RenvaTroApplication.getAppContext().getSystemService(Context.LOCATION_SERVICE))
                .setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        HomeActivity home = HomeRun.open();
        assertTrue(ShadowAlertDialog.getShownDialogs().stream().anyMatch(d -> d instanceof AlertDialog
                && home.getString(R.string.title_gps).equals(Shadows.shadowOf((AlertDialog) d).getTitle().toString())));
        // showBadge asks the home screen to swap the drawer button's image to menu_badge once the
        // main looper delivers the broadcast.
        home.sendBroadcast(new Intent("NOTIFICATION_FILTER").setPackage(home.getPackageName()).putExtra("showBadge", true));
        ShadowLooper.idleMainLooper();
        assertEquals(R.drawable.menu_badge, Shadows.shadowOf(((ImageView) home.findViewById(R.id.button_nav_view)).getDrawable()).getCreatedFromResId());
        ShadowAlarmManager alarms = Shadows.shadowOf((AlarmManager) home.getSystemService(Context.ALARM_SERVICE));
        // 1,800,000 ms is thirty minutes. Firing each repeating alarm with that interval must
        // cause another polls search.
        TestSupport.waitUntil(() -> alarms.getScheduledAlarms().stream().anyMatch(a -> a.getIntervalMs() == 1800000L));
        int polls = Collections.frequency(TestSupport.server().received("search"), "polls");
        alarms.getScheduledAlarms().stream().filter(a -> a.getIntervalMs() == 1800000L).forEach(alarms::fireAlarm);
        TestSupport.waitUntil(() -> Collections.frequency(TestSupport.server().received("search"), "polls") > polls);
        // Once the logo bitmap exists, onDownloadImageFinished is called directly, and the drawer
        // image must then hold that same bitmap.
        TestSupport.waitUntil(() -> RenvaTroApplication.getAppContext().getLogoImageBitmap() != null);
        home.onDownloadImageFinished();
        assertEquals(RenvaTroApplication.getAppContext().getLogoImageBitmap(),
                ((BitmapDrawable) ((ImageView) home.findViewById(R.id.logo_drawer)).getDrawable()).getBitmap());
        // Round-tripping the login response through Gson yields an edited copy with
        // modoFuncMisCamaras set to 0. Storing that copy with true as the second argument must
        // make the home screen finish.
        JsonObject login = new Gson().toJsonTree(RenvaTroApplication.getmAppLoginResponse()).getAsJsonObject();
        login.getAsJsonObject("config").addProperty("modoFuncMisCamaras", 0);
        RenvaTroApplication.getAppContext().setLoginResponse(new Gson().fromJson(login, LoginResponse.class), true);
        assertTrue(home.isFinishing());
    }

    @Test
    public void aSecondHomeKeepsReportingGpsAfterTheFirstIsDestroyedAndReleasesItsReceiver() {
        HomeActivity first = HomeRun.open();
        ActivityController<HomeActivity> second = Robolectric.buildActivity(HomeActivity.class,
                new Intent(RenvaTroApplication.getAppContext(), HomeActivity.class)).setup();
        // The first home is destroyed while the second keeps running, so GPS changes must still be
        // reported through the second.
        InstrumentationRegistry.getInstrumentation().callActivityOnDestroy(first);
        ShadowLocationManager locations = Shadows.shadowOf((LocationManager) first.getSystemService(Context.LOCATION_SERVICE));
        // The provider is switched off for GPSOF and on for GPSON. Each round searches only the
        // packets after its own count for a GPS STATUS packet carrying that code.
        for (String code : new String[]{"\"GPSOF\"", "\"GPSON\""}) {
            int packets = TestSupport.server().received("packet").size();
            locations.setProviderEnabled(LocationManager.GPS_PROVIDER, code.equals("\"GPSON\""));
            ShadowLooper.idleMainLooper();
            TestSupport.waitUntil(() -> TestSupport.server().received("packet").stream().skip(packets)
                    .anyMatch(packet -> packet.contains("\"GPS STATUS\"") && packet.contains(code)));
        }
        // Once the second home is destroyed too, no receiver for provider changes may remain
        // registered on the application context.
        second.destroy();
        assertTrue(Shadows.shadowOf(RenvaTroApplication.getAppContext())
                .getReceiversForIntent(new Intent(LocationManager.PROVIDERS_CHANGED_ACTION)).isEmpty());
    }
}
