/*
 * Tests the alarm flows started from the home screen: SOS and other countdowns, the PIN gate, the
 * on-my-way timer service, a gallery photo upload, widget and launch extras, a phone alarm and an
 * alarm running in the background. An alarm is seen as a started MapAlarmsActivity, whose alarm,
 * code and cancelCode extras nextAlarm reads, and as bodies that server() received under "packet".
 * HomeRun.open provides the home screen each test begins with.
 */
package com.renvatro.android.smartpanicsNG.alarms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.widget.EditText;
import android.widget.ListView;

import com.renvatro.android.smartpanicsNG.R;
import com.renvatro.android.smartpanicsNG.TestSupport;
import com.renvatro.android.smartpanicsNG.application.RenvaTroApplication;
import com.renvatro.android.smartpanicsNG.features.alarmiamhere.MapAlarmsActivity;
import com.renvatro.android.smartpanicsNG.features.alarmonmyway.OnMyWayModeDialog;
import com.renvatro.android.smartpanicsNG.features.home.HomeActivity;
import com.renvatro.android.smartpanicsNG.features.view.CancelAlarmDialog;
import com.renvatro.android.smartpanicsNG.features.view.CancelTimerAlarmDialog;
import com.renvatro.android.smartpanicsNG.features.view.PinDialog;
import com.renvatro.android.smartpanicsNG.home.HomeRun;
import com.renvatro.android.smartpanicsNG.receiver.BTAlarmReceiver;
import com.renvatro.android.smartpanicsNG.service.impl.OnMyWayService;
import com.renvatro.android.smartpanicsNG.sharedpreferences.btbuttonpref.BtButtonSharedPreferenceRepository;
import com.renvatro.android.smartpanicsNG.sharedpreferences.modulespref.ModulesSharedPreferenceRepository;
import com.renvatro.android.smartpanicsNG.utils.Constants;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AlarmsTest {

    /** The next MapAlarmsActivity that was started (by the screen or the app), as "alarm code cancelCode". */
    private static String nextAlarm(Activity from) {
        // nextAlarm drains started activities from the given activity's shadow, or from the
        // application's when from is null, skips any that are not MapAlarmsActivity and returns,
        // for example, "SOS SOS1 SOSC". It returns null once the queue is empty, and since it
        // consumes intents a second call sees only later starts.
        Application app = RenvaTroApplication.getAppContext();
        for (Intent i; (i = from != null ? Shadows.shadowOf(from).getNextStartedActivity() : Shadows.shadowOf(app).getNextStartedActivity()) != null; ) {
            if (i.getComponent() != null && i.getComponent().getClassName().equals(MapAlarmsActivity.class.getName())) {
                return i.getStringExtra("alarm") + " " + i.getStringExtra("code") + " " + i.getStringExtra("cancelCode");
            }
        }
        return null;
    }

    /**
     * packetAfter waits until more than count packets have arrived and returns the one at index
     * count. With count 3 it waits for a fourth packet and returns that one.
     */
    private static String packetAfter(int count) {
        TestSupport.waitUntil(() -> TestSupport.server().received("packet").size() > count);
        return TestSupport.server().received("packet").get(count);
    }

    @Test
    public void sosCountsDownFireNowSendsTheAlarmAndRestoreSendsTheCancelCode() {
        HomeActivity home = HomeRun.open();
        home.findViewById(R.id.button_panic).performClick();
        Dialog countdown = ShadowDialog.getLatestDialog();
        assertTrue(countdown instanceof CancelAlarmDialog && countdown.isShowing());
        // A long press on Fire now skips the rest of the countdown.
        countdown.findViewById(R.id.buttonFireNow).performLongClick();
        // The intent is peeked before nextAlarm consumes it, so it can still build the map
        // activity below.
        Intent alarm = Shadows.shadowOf(home).peekNextStartedActivity();
        assertEquals("SOS SOS1 SOSC", nextAlarm(home));
        // The count is taken before building the map, because setup sends SOS1; restore then sends
        // SOSC as the following packet.
        int packets = TestSupport.server().received("packet").size();
        MapAlarmsActivity map = Robolectric.buildActivity(MapAlarmsActivity.class, alarm).setup().get();
        assertTrue(packetAfter(packets).contains("\"SOS1\""));
        map.findViewById(R.id.button_restore).performClick();
        assertTrue(packetAfter(packets + 1).contains("\"SOSC\""));
    }

    @Test
    public void countdownEndStartsTheAlarmAndLongPressCancelStopsIt() {
        HomeActivity home = HomeRun.open();
        // With this configuration the FIRE countdown closes by itself and the alarm starts without
        // a further click.
        RenvaTroApplication.getAppContext().setAlarmConfiguration("", 1000, 0, 0, 0, 0);
        home.findViewById(R.id.button_fire).performClick();
        TestSupport.waitUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertEquals("FIRE FIR1 FIRC", nextAlarm(home));
        home.findViewById(R.id.button_assistance).performClick();
        Dialog countdown = ShadowDialog.getLatestDialog();
        // A long press on Cancel closes the countdown and no map activity starts.
        countdown.findViewById(R.id.buttonCancel).performLongClick();
        assertFalse(countdown.isShowing());
        assertNull(nextAlarm(home));
    }

    @Test
    public void pinGatesTheAlarmAndAMissingCodeToastsLoginError() {
        HomeActivity home = HomeRun.open();
        // With PIN 1234 and this PIN configuration, assistance asks for the PIN first; the right
        // PIN leads on to the countdown dialog.
        RenvaTroApplication.getAppContext().setAlarmConfiguration("1234", 5000, 0, 0, 0, 0);
        RenvaTroApplication.getAppContext().setPinConfiguration(0, 1, 0, 0);
        home.findViewById(R.id.button_assistance).performClick();
        Dialog pin = ShadowDialog.getLatestDialog();
        assertTrue(pin instanceof PinDialog);
        ((EditText) pin.findViewById(R.id.edit_pin)).setText("1234");
        pin.findViewById(R.id.button_pin_ok).performClick();
        assertTrue(ShadowDialog.getLatestDialog() instanceof CancelAlarmDialog);
        // After clearData, startSosAlarm shows the login_error toast instead of starting an alarm.
        RenvaTroApplication.getAppContext().clearData();
        home.startSosAlarm();
        assertEquals(home.getString(R.string.login_error), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void onMyWayCountsDownInTheServiceAndFiresTheDelayedSos() {
        HomeActivity home = HomeRun.open();
        home.findViewById(R.id.button_on_my_way).performClick();
        Dialog mode = ShadowDialog.getLatestDialog();
        assertTrue(mode instanceof OnMyWayModeDialog);
        mode.findViewById(R.id.button_on_my_way_start).performClick();
        // Robolectric only records started services, so the test builds and starts OnMyWayService
        // from the recorded intent itself.
        Intent start = Shadows.shadowOf((Application) RenvaTroApplication.getAppContext()).getNextStartedService();
        OnMyWayService service = Robolectric.buildService(OnMyWayService.class, start).create().startCommand(0, 1).get();
        ShadowLooper.idleMainLooper();
        Dialog timer = ShadowDialog.getLatestDialog();
        assertTrue(timer instanceof CancelTimerAlarmDialog && timer.isShowing());
        assertFalse(mode.isShowing());
        // The timer starts at 15:00; a long press on the five-minute button moves it to 20:00, and
        // Fire now sends SOS_TIMER through the application context, hence nextAlarm(null).
        assertEquals("15:00", ((android.widget.TextView) timer.findViewById(R.id.labelTimer)).getText().toString());
        timer.findViewById(R.id.buttonFiveMin).performLongClick();
        ShadowLooper.idleMainLooper();
        assertEquals("20:00", ((android.widget.TextView) timer.findViewById(R.id.labelTimer)).getText().toString());
        timer.findViewById(R.id.buttonFireNow).performLongClick();
        ShadowLooper.idleMainLooper();
        assertEquals("SOS_TIMER SOSD SODR", nextAlarm(null));
        assertFalse(timer.isShowing());
    }

    @Test
    public void aPhotoFromTheGalleryIsUploadedDuringOnMyWay() throws Exception {
        HomeActivity home = HomeRun.open();
        Intent start = new Intent(home, OnMyWayService.class);
        // The service is started directly so that on-my-way is running when the photo is picked.
        Robolectric.buildService(OnMyWayService.class, start).create().startCommand(0, 1);
        ShadowLooper.idleMainLooper();
        File picture = new File(home.getCacheDir(), "picked.jpg");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            // A 64 by 48 bitmap is written as JPEG into the cache to serve as the picked picture.
            Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        int images = TestSupport.server().received("image").size();
        home.requestOnMyWayGallery();
        Intent gallery = Shadows.shadowOf(home).getNextStartedActivity();
        // The gallery result is delivered with the file in PATH; the upload body must carry an
        // imei field.
        Shadows.shadowOf(home).receiveResult(gallery, Activity.RESULT_OK, new Intent().putExtra("PATH", picture.getPath()));
        TestSupport.waitUntil(() -> TestSupport.server().received("image").size() > images);
        assertTrue(TestSupport.server().received("image").get(images).contains("\"imei\""));
    }

    @Test
    public void widgetAndLaunchAlarmsFollowTheirExtras() {
        HomeActivity home = HomeRun.open();
        RenvaTroApplication.getAppContext().setEventProcessed(false);
        // A widget broadcast with NO_COUNTDOWN true sends SOS at once, with no dialog shown.
        home.sendBroadcast(new Intent(HomeActivity.WIDGET_ALARM_BROADCAST).setPackage(home.getPackageName())
                .putExtra(HomeActivity.ALARM_TO_SEND, Constants.SOS).putExtra(HomeActivity.NO_COUNTDOWN, true));
        ShadowLooper.idleMainLooper();
        assertEquals("SOS SOS1 SOSC", nextAlarm(home));

        RenvaTroApplication.getAppContext().setEventProcessed(false);
        RenvaTroApplication.getAppContext().setAlarmConfiguration("", 60000, 0, 0, 0, 0);
        // A cold start carrying ALARM_TO_SEND FIRE shows the countdown; cancelling it starts no
        // alarm.
        HomeActivity cold = Robolectric.buildActivity(HomeActivity.class,
                new Intent(home, HomeActivity.class).putExtra(HomeActivity.ALARM_TO_SEND, Constants.FIRE)).setup().get();
        assertTrue(ShadowDialog.getLatestDialog() instanceof CancelAlarmDialog);
        ShadowDialog.getLatestDialog().findViewById(R.id.buttonCancel).performLongClick();
        assertNull(nextAlarm(cold));

        // With the button action set to SOS, a launch with EXTRA_FROM_BUTTON sends SOS at once,
        // and recreating that activity must not send it again.
        BtButtonSharedPreferenceRepository.setBtButtonAction(Constants.BTN_NAME_SOS);
        ActivityController<HomeActivity> button = Robolectric.buildActivity(HomeActivity.class,
                new Intent(home, HomeActivity.class).putExtra(HomeActivity.EXTRA_FROM_BUTTON, true)).setup();
        assertEquals("SOS SOS1 SOSC", nextAlarm(button.get()));
        button.recreate();
        assertNull(nextAlarm(button.get()));
    }

    @Test
    public void aManualAlarmAfterAButtonAlarmCountsDown() {
        BtButtonSharedPreferenceRepository.setBtButtonAction(Constants.BTN_NAME_SOS);
        // After an alarm from the button, a manual FIRE still goes through the countdown dialog.
        HomeActivity home = HomeRun.open("1155550000", "3",
                new Intent(RenvaTroApplication.getAppContext(), HomeActivity.class).putExtra(HomeActivity.EXTRA_FROM_BUTTON, true));
        assertEquals("SOS SOS1 SOSC", nextAlarm(home));
        home.findViewById(R.id.button_fire).performClick();
        assertTrue(ShadowDialog.getLatestDialog() instanceof CancelAlarmDialog);
        assertNull(nextAlarm(home));
    }

    @Test
    public void aPhoneAlarmCallsItsNumberWithTheAskedPermission() {
        HomeActivity home = HomeRun.open();
        // Home asks for CALL_PHONE when opened; once it is granted, row 2 of the alarm list places
        // a call to tel:107.
        assertTrue(List.of(Shadows.shadowOf(home).getLastRequestedPermission().requestedPermissions).contains(Manifest.permission.CALL_PHONE));
        Shadows.shadowOf(home.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        ((ListView) home.findViewById(R.id.list_alarmas)).performItemClick(null, 2, 2);
        Intent call = Shadows.shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL + " tel:107", call.getAction() + " " + call.getDataString());
    }

    @Test
    public void anAlarmRunningInTheBackgroundReopensOnResume() {
        // With the alarm module flagged as running in the background, opening home starts SOS at
        // once; the receiver call has no assertion and passes as long as it does not throw.
        ModulesSharedPreferenceRepository.setAlarmModuleInBackground(true);
        HomeActivity home = HomeRun.open();
        assertEquals("SOS SOS1 SOSC", nextAlarm(home));
        new BTAlarmReceiver().onReceive(home, new Intent());
    }
}
