/*
 * Robolectric tests feed data pushes into the messaging service after a login against the test
 * server. They then check the notifications, broadcasts, stored state and server traffic that
 * result, along with the screens a notification opens. Every test logs in afresh in loggedIn.
 * There WorkManager gets a synchronous executor, so a queued worker runs on the calling thread as
 * soon as its constraints are met. Counts of server entries are taken before a push, so only new
 * traffic is compared.
 */
package com.renvatro.android.smartpanicsNG.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.work.WorkInfo;
import androidx.work.WorkManager;
import androidx.work.testing.SynchronousExecutor;
import androidx.work.testing.WorkManagerTestInitHelper;

import com.google.firebase.messaging.RemoteMessage;
import com.renvatro.android.smartpanicsNG.R;
import com.renvatro.android.smartpanicsNG.TestSupport;
import com.renvatro.android.smartpanicsNG.application.AppLifecycleCallback;
import com.renvatro.android.smartpanicsNG.application.RenvaTroApplication;
import com.renvatro.android.smartpanicsNG.features.alarmiamhere.EventosEstoyAquiActivity;
import com.renvatro.android.smartpanicsNG.features.inbox.InboxActivity;
import com.renvatro.android.smartpanicsNG.features.polls.PollsActivity;
import com.renvatro.android.smartpanicsNG.service.impl.RenvaTroMessagingService;
import com.renvatro.android.smartpanicsNG.service.impl.SendLogsService;
import com.renvatro.android.smartpanicsNG.service.impl.SendMyLocationService;
import com.renvatro.android.smartpanicsNG.utils.AppParams;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.util.List;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class PushTest {
    private RenvaTroApplication app;
    private NotificationManager notifications;

    @Before
    public void loggedIn() {
        app = RenvaTroApplication.getAppContext();
        notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The synchronous executor lets the upload test assert right after marking constraints
        // met, with no wait.
        WorkManagerTestInitHelper.initializeTestWorkManager(app,
                new androidx.work.Configuration.Builder().setExecutor(new SynchronousExecutor()).build());
        TestSupport.connectToServer();
        RenvaTroApplication.getAppServerData().setName("Ana Perez");
        RenvaTroApplication.getAppServerData().setPhone("1155550000");
        app.doLogin();
        // The login is treated as done once the config data holds the token the test server hands
        // out.
        TestSupport.waitUntil(() -> "token-abc".equals(RenvaTroApplication.getAppConfigData().getAwccUserToken()));
    }

    /** A push as the host delivers it: the data keys in a RemoteMessage given to the service. */
    private static void push(String... keysAndValues) {
        // Arguments are read as key, value pairs into the data bundle; an odd count throws,
        // because the last key has no value.
        Bundle data = new Bundle();
        for (int i = 0; i < keysAndValues.length; i += 2) data.putString(keysAndValues[i], keysAndValues[i + 1]);
        // A new service is created for every push, so nothing kept in a service instance carries
        // over between pushes.
        Robolectric.buildService(RenvaTroMessagingService.class).create().get().onMessageReceived(new RemoteMessage(data));
    }

    private Notification posted(int icon) {
        // Scans every notification and keeps the last one whose small icon is the given resource;
        // null when none uses it.
        Notification found = null;
        for (Notification n : Shadows.shadowOf(notifications).getAllNotifications())
            if (n.getSmallIcon().getResId() == icon) found = n;
        return found;
    }

    private static Intent opened(Notification n) {
        // The intent stored in the notification's tap PendingIntent, that is, what a tap would
        // launch.
        return Shadows.shadowOf(n.contentIntent).getSavedIntent();
    }

    @Test
    public void inboxMessageCountsAndItsNotificationOpensTheMessage() {
        // Registering the bundled sound as 2000 ms long lets the shadow player play it; the
        // 3-second idle below outlasts those 2 seconds.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://" + app.getPackageName() + "/" + R.raw.notification_push),
                new ShadowMediaPlayer.MediaInfo(2000, 0));
        // a sound the app lacks: the notification comes at once
        push("action", "INBOX_MESSAGE", "message_id", "60", "title", "Bienvenida", "sound", "nosuch-tone.mp3");
        // Both inbox pushes use notification id 1102, so the later one replaces the earlier.
        assertEquals("Bienvenida", Shadows.shadowOf(notifications).getNotification(1102).extras.getString(Notification.EXTRA_TEXT));
        // the bundled sound, named as the server writes it: the notification comes once it has played
        push("action", "INBOX_MESSAGE", "message_id", "61", "title", "Mantenimiento programado", "sound", "Notification-Push.WAV");
        // Still the first message, because the second notification waits until its sound has
        // played.
        assertEquals("Bienvenida", Shadows.shadowOf(notifications).getNotification(1102).extras.getString(Notification.EXTRA_TEXT));
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        assertEquals(2, app.getSharedPreferences("PREF_INBOX", Context.MODE_PRIVATE).getInt("INBOX_UNREAD", 0));
        Notification n = Shadows.shadowOf(notifications).getNotification(1102);
        assertEquals("Mantenimiento programado", n.extras.getString(Notification.EXTRA_TEXT));
        Intent tap = opened(n);
        assertEquals("61", tap.getStringExtra("message_id"));

        Activity inbox = Robolectric.buildActivity(InboxActivity.class, tap).setup().get();
        // Opening the inbox from the tap intent must show the message list along with a dialog
        // whose message contains "servidor de respaldo".
        TestSupport.waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertTrue(TestSupport.visibleText(inbox).contains("Bienvenida"));
        assertTrue(Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().contains("servidor de respaldo"));
    }

    @Test
    public void surveyTellsHomeAndItsNotificationOpensThePoll() {
        push("action", "SURVEY", "id_survey", "31", "title", "Encuesta", "body", "Responda");
        push("action", "SURVEY", "id_survey", "32", "title", "Encuesta", "body", "Otra");
        // Only the first broadcast is checked, and it carries poll_id as a boolean extra.
        Intent told = Shadows.shadowOf(app).getBroadcastIntents().get(0);
        assertEquals("NOTIFICATION_FILTER", told.getAction());
        assertTrue(told.getBooleanExtra("poll_id", false));
        List<Notification> all = Shadows.shadowOf(notifications).getAllNotifications();
        assertEquals(2, all.size());
        // The two URLs are joined because the order of the list is not asserted; the trailing &
        // stops "Id=31&" from also matching a longer id such as 310.
        String first = opened(all.get(0)).getStringExtra("EXTRA_URL") + opened(all.get(1)).getStringExtra("EXTRA_URL");
        assertTrue(first, first.contains("Id=31&") && first.contains("Id=32&"));
        // The poll notification is posted as an ongoing event.
        assertTrue((all.get(0).flags & Notification.FLAG_ONGOING_EVENT) != 0);

        Intent tap = opened(all.get(0));
        Activity polls = Robolectric.buildActivity(PollsActivity.class, tap).setup().get();
        WebView web = polls.findViewById(R.id.web_view);
        assertEquals(tap.getStringExtra("EXTRA_URL"), Shadows.shadowOf(web).getLastLoadedUrl());
        assertTrue(tap.getStringExtra("EXTRA_URL").startsWith(TestSupport.server().url() + "/handler/EncuestaHTML?Id="));
        WebViewClient links = Shadows.shadowOf(web).getWebViewClient();
        // Links on the test server stay inside the WebView (false), while a tel: link is handed
        // off (true) and starts a dial intent.
        assertFalse(links.shouldOverrideUrlLoading(web, TestSupport.server().url() + "/hotel/telefonos.html"));
        assertTrue(links.shouldOverrideUrlLoading(web, "tel:1148001001"));
        assertEquals(Intent.ACTION_DIAL, Shadows.shadowOf(polls).getNextStartedActivity().getAction());
    }

    @Test
    public void imHereMarksUnreadAndOpensTheEvents() {
        push("action", "EVENT_IM_HERE", "title", "Estoy aqui", "body", "Jorge Perez");
        // The push sets the app's unread flag and broadcasts showBadge, which the home screen uses
        // for its menu badge.
        assertTrue(app.getHereNotificationUnread());
        Intent told = Shadows.shadowOf(app).getBroadcastIntents().get(0);
        assertTrue(told.getBooleanExtra("showBadge", false));
        // Found by its small icon, since the test does not know the notification id.
        Notification n = posted(R.drawable.ic_notif_estoy_aqui);
        assertEquals("Estoy aqui", n.extras.getString(Notification.EXTRA_TITLE));
        Intent tap = opened(n);
        assertTrue(tap.getBooleanExtra(AppParams.EXTRA_FROM_NOTIFICATION, false));
        Activity events = Robolectric.buildActivity(EventosEstoyAquiActivity.class, tap).setup().get();
        TestSupport.waitUntil(() -> TestSupport.visibleText(events).contains("Jorge Perez"));
    }

    @Test
    public void updateIpPortLogsInOnTheNewServer() {
        // Server ip and port start out as other values, so the push has to replace both.
        RenvaTroApplication.getAppServerData().setIp("http://192.0.2.1");
        RenvaTroApplication.getAppServerData().setPort(1);
        push("action", "UPDATE_IP_PORT", "ConfigIP", "127.0.0.1:" + TestSupport.server().port());
        assertEquals("http://127.0.0.1", RenvaTroApplication.getAppServerData().getIp());
        assertEquals(TestSupport.server().port(), RenvaTroApplication.getAppServerData().getPort());
        RenvaTroApplication.getAppConfigData();
        // Passes once a login on the new server has stored the token again.
        TestSupport.waitUntil(() -> "token-abc".equals(RenvaTroApplication.getAppConfigData().getAwccUserToken()));
    }

    @Test
    public void locationAndLogPushesUploadToTheServer() throws Exception {
        int packets = TestSupport.server().received("packet").size();
        int logs = TestSupport.server().received("log").size();
        push("action", "UPDATE_LOCATION");
        push("action", "SENDLOG");
        // Each worker is found by its class-name tag and released. With the synchronous executor
        // both uploads finish inside this loop, so the exact counts below need no wait.
        for (Class<?> worker : new Class<?>[]{SendMyLocationService.class, SendLogsService.class}) {
            for (WorkInfo work : WorkManager.getInstance(app).getWorkInfosByTag(worker.getName()).get())
                WorkManagerTestInitHelper.getTestDriver(app).setAllConstraintsMet(work.getId());
        }
        List<String> sent = TestSupport.server().received("packet");
        assertEquals(packets + 1, sent.size());
        assertTrue(sent.get(packets).contains("\"POSITION\""));
        List<String> uploaded = TestSupport.server().received("log");
        assertEquals(logs + 1, uploaded.size());
        // The uploaded log must include the line recorded for this SENDLOG push itself.
        assertTrue(uploaded.get(logs).contains("Server Push received SENDLOG"));
    }

    @Test
    public void alarmStopEndsTheRunningAlarmAndTellsTheServer() {
        // A one-element array lets the lambda record the stop call, since a lambda cannot assign a
        // local variable.
        boolean[] stopped = {false};
        app.setCurrentAlarmActivity(() -> stopped[0] = true);
        int packets = TestSupport.server().received("packet").size();
        push("action", "ALARM_STOP");
        assertTrue(stopped[0]);
        // The stop happens during the push, but the server packet can arrive later, hence the
        // wait.
        TestSupport.waitUntil(() -> TestSupport.server().received("packet").size() > packets);
        assertTrue(TestSupport.server().received("packet").get(packets).contains("ALARM STOP"));
    }

    @Test
    public void tokenIsStoredAndUnknownActionsAreIgnored() {
        Robolectric.buildService(RenvaTroMessagingService.class).create().get().onNewToken("push-token-1");
        assertEquals("push-token-1", RenvaTroApplication.getAppGlobalData().getPushToken());
        push("action", "NO_SUCH_ACTION", "title", "x");
        // A push with no action key is ignored like an unknown action: no notification and no
        // broadcast.
        push("title", "no action");
        assertTrue(Shadows.shadowOf(notifications).getAllNotifications().isEmpty());
        assertTrue(Shadows.shadowOf(app).getBroadcastIntents().isEmpty());
    }

    @Test
    public void lifecycleFlagsFollowTheAppsScreens() {
        ActivityController<EventosEstoyAquiActivity> screen = Robolectric.buildActivity(EventosEstoyAquiActivity.class).setup();
        // The flags are static fields on AppLifecycleCallback, read once after setup resumes the
        // screen and again after it is destroyed.
        assertTrue(AppLifecycleCallback.isInForeground);
        assertFalse(AppLifecycleCallback.isDestroyed);
        screen.pause().stop().destroy();
        assertFalse(AppLifecycleCallback.isInForeground);
        assertTrue(AppLifecycleCallback.isDestroyed);
    }
}
