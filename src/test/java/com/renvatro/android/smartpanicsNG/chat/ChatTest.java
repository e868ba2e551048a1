/*
 * Robolectric tests that drive the chat feature end to end against the shared test server from
 * TestSupport. They cover the drawer entry and chat list, a room joining, loading history, sending
 * and receiving, closed rooms, operator notifications and chat push actions. Each test starts
 * logged in through logIn and with the static message list cleared. Screens that bind to
 * ChatService are opened only after chatService has built the service, registered its binder and
 * seen its ready toast, so the activity binds to that same instance. The test server records the
 * frames it received, which tests read through server().received, and it can push operator
 * messages with sendOperatorMessage.
 */
package com.renvatro.android.smartpanicsNG.chat;

import static com.renvatro.android.smartpanicsNG.TestSupport.server;
import static com.renvatro.android.smartpanicsNG.TestSupport.visibleText;
import static com.renvatro.android.smartpanicsNG.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Intent;
import android.widget.Adapter;
import android.widget.GridView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.work.testing.WorkManagerTestInitHelper;

import com.google.firebase.messaging.RemoteMessage;
import com.renvatro.android.smartpanicsNG.R;
import com.renvatro.android.smartpanicsNG.application.RenvaTroApplication;
import com.renvatro.android.smartpanicsNG.domain.Chat;
import com.renvatro.android.smartpanicsNG.features.chat.ChatActivity;
import com.renvatro.android.smartpanicsNG.features.chat.ChatMenuActivity;
import com.renvatro.android.smartpanicsNG.features.chat.ItemAdapterChat;
import com.renvatro.android.smartpanicsNG.features.chat.helpers.Globals;
import com.renvatro.android.smartpanicsNG.features.home.HomeActivity;
import com.renvatro.android.smartpanicsNG.service.impl.ChatService;
import com.renvatro.android.smartpanicsNG.service.impl.RenvaTroMessagingService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ChatTest {
    private RenvaTroApplication app;
    /**
     * Controller of the ChatService built by chatService. stopService destroys it after each test,
     * and tests read its shadow for the foreground notification id and whether it stopped itself.
     * It stays null in tests that never open the service.
     */
    private ServiceController<ChatService> service;

    @Before
    public void logIn() {
        app = RenvaTroApplication.getAppContext();
        WorkManagerTestInitHelper.initializeTestWorkManager(app);
        // Points the app at the local test server's port with a registered name and phone; doLogin
        // then logs in asynchronously.
        app.setIpPort("http://127.0.0.1", String.valueOf(server().port()), "Ana Perez", "1155550000");
        app.doLogin();
        // Login finishes off the test thread, so the test waits until the stored inbox user id is
        // 17. That is the user id that the closed-room fixtures below use as spid and sender, and
        // no chat screen should read login data before it is set.
        waitUntil(() -> "17".equals(RenvaTroApplication.getAppGlobalData().getUserIdInboxMessage()));
        // Globals.Messages is static and survives from one test to the next, so it is emptied here
        // to keep rooms from showing another test's messages.
        Globals.Messages.clear();
    }

    @After
    public void stopService() {
        // Only tests that opened a service have one to destroy.
        if (service != null) service.destroy();
    }

    /** The service as the system runs it: created, bound by whoever asks, once its hub is connected. */
    private ServiceController<ChatService> chatService(Intent intent) {
        // The same intent later goes to the activity, so the service sees the room extras the
        // screen is started with.
        service = Robolectric.buildService(ChatService.class, intent).create();
        // Registers this service's binder for any bindService call to ChatService, so activities
        // bind to this instance instead of Robolectric creating none.
        Shadows.shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, ChatService.class), service.get().onBind(intent));
        // The chat_opens_title toast is the readiness signal: the helper returns only once the
        // latest toast has that text.
        waitUntil(() -> app.getString(R.string.chat_opens_title).equals(ShadowToast.getTextOfLatestToast()));
        return service;
    }

    /**
     * Opens a room screen with the given room id and enable status (the tests pass "1" for open
     * and "2" for closed), with the display name Central. The service is readied with the same
     * intent first.
     */
    private ChatActivity room(String id, String status) {
        Intent intent = new Intent(app, ChatActivity.class).putExtra("idRoom", id).putExtra("idEnable", status).putExtra("nameUser", "Central");
        chatService(intent);
        return Robolectric.buildActivity(ChatActivity.class, intent).setup().get();
    }

    @Test
    public void drawerChatListsChatsOpensARoomAndStopsTheServiceOnLeaving() {
        Activity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        RecyclerView drawer = home.findViewById(R.id.menuList);
        // Every adapter position is bound into a fresh holder, so rows are checked whether or not
        // they are laid out. The row whose label reads CHAT is clicked.
        for (int i = 0; i < drawer.getAdapter().getItemCount(); i++) {
            RecyclerView.ViewHolder row = drawer.getAdapter().createViewHolder(drawer, 0);
            drawer.getAdapter().bindViewHolder(row, i);
            if (((TextView) row.itemView.findViewById(R.id.text1)).getText().toString().equals("CHAT")) row.itemView.performClick();
        }
        // getNextStartedActivity pops the queue. Intents with no component are skipped until the
        // explicit one for the chat menu comes up.
        Intent next = Shadows.shadowOf(home).getNextStartedActivity();
        while (next.getComponent() == null) next = Shadows.shadowOf(home).getNextStartedActivity();
        ActivityController<ChatMenuActivity> menu = Robolectric.buildActivity(ChatMenuActivity.class, next).setup();
        // The app may start other services as well, so started-service intents are popped until
        // one names ChatService.
        Intent started = Shadows.shadowOf(app).getNextStartedService();
        while (!ChatService.class.getName().equals(started.getComponent().getClassName())) {
            started = Shadows.shadowOf(app).getNextStartedService();
        }
        // Delivers the start intent with flags 0 and start id 1, running the service's start path
        // as the menu's startService would.
        chatService(started).startCommand(0, 1);
        // The chat list is filled from the server, and its first chat carries the name "Central de
        // monitoreo".
        waitUntil(() -> visibleText(menu.get()).contains("Central de monitoreo"));
        RecyclerView list = menu.get().findViewById(R.id.rv_chats_list);
        // Clicking the first row must start the room with that chat's id 7001, enable status "1"
        // and name as extras.
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent room = Shadows.shadowOf(menu.get()).getNextStartedActivity();
        assertEquals("7001", room.getStringExtra("idRoom"));
        assertEquals("1", room.getStringExtra("idEnable"));
        assertEquals("Central de monitoreo", room.getStringExtra("nameUser"));

        // Taking the menu through pause, stop and destroy must make the service call stopSelf,
        // which the shadow reports.
        menu.pause().stop().destroy();
        waitUntil(() -> Shadows.shadowOf(service.get()).isStoppedBySelf());

        // One holder is bound to an open chat (status "1") and then reused for a closed one
        // (status "2"). After the second bind, its status image must be ic_chat, so the closed
        // row's icon replaces whatever the open row set.
        Chat open = new Chat(), closed = new Chat();
        open.chs_status = "1";
        closed.chs_status = "2";
        ItemAdapterChat rows = new ItemAdapterChat(new ArrayList<>(Arrays.asList(open, closed)), app);
        com.renvatro.android.smartpanicsNG.features.chat.ViewHolder recycled = rows.createViewHolder(list, 0);
        rows.bindViewHolder(recycled, 0);
        rows.bindViewHolder(recycled, 1);
        assertEquals(R.drawable.ic_chat, Shadows.shadowOf(recycled.getImageViewStatus().getDrawable()).getCreatedFromResId());
    }

    @Test
    public void chatListShowsAgainAfterTheScreenIsRecreated() {
        // After recreate the rebuilt screen must fetch and show the chat list again.
        ActivityController<ChatMenuActivity> menu = Robolectric.buildActivity(ChatMenuActivity.class).setup();
        menu.recreate();
        waitUntil(() -> visibleText(menu.get()).contains("Central de monitoreo"));
    }

    @Test
    public void roomJoinsLoadsHistorySendsAndReceives() {
        // The shared server keeps joins from earlier tests, so the count taken before opening the
        // room is the index of the join this room sends.
        int joins = server().received("chat-join").size();
        ChatActivity room = room("7001", "1");
        // The room's stored history from the server appears once the join and load finish.
        waitUntil(() -> visibleText(room).contains("Hola Ana"));
        assertTrue(server().received("chat-join").get(joins).contains("\"room\":\"7001\""));

        TextView edit = room.findViewById(R.id.editMessage);
        edit.setText("Necesito ayuda");
        room.findViewById(R.id.btnSend).performClick();
        waitUntil(() -> visibleText(room).contains("Necesito ayuda"));
        // The last chat frame the server received must carry the typed text.
        List<String> sent = server().received("chat");
        assertTrue(sent.get(sent.size() - 1).contains("Necesito ayuda"));
        // The room must show no joined notice.
        assertFalse(visibleText(room).contains("se unió"));
        // 0 means the service has not gone to the foreground: sending a message of one's own posts
        // no foreground notification.
        assertEquals(0, Shadows.shadowOf(service.get()).getLastForegroundNotificationId());

        server().sendOperatorMessage("7001", "Enseguida la llamamos");
        waitUntil(() -> visibleText(room).contains("Enseguida la llamamos"));
        // The own message is second to last with view type 1, and the operator's reply is last
        // with view type 0, so the view type separates the two sides.
        Adapter messages = ((GridView) room.findViewById(R.id.gvMessages)).getAdapter();
        int n = messages.getCount();
        assertEquals(1, messages.getItemViewType(n - 2));
        assertEquals(0, messages.getItemViewType(n - 1));
        // An incoming operator message puts the service in the foreground with notification id
        // 325.
        assertEquals(325, Shadows.shadowOf(service.get()).getLastForegroundNotificationId());
    }

    @Test
    public void closedRoomShowsHistoryUpToTheCloseAndCannotSend() {
        // Fixtures for a closed chat 7100 of user 17: one message from the user, then the
        // operator's closing message, then a later operator note.
        server().add("chats", "{\"chs_idKey\":\"7100\",\"chs_name\":\"Reclamo\",\"chs_status\":\"2\",\"spid\":\"17\"}");
        server().add("chatMessages", "{\"chatid\":\"7100\",\"cms_fromObjectId\":\"17\",\"cms_message\":\"Sigo sin luz\"}");
        server().add("chatMessages", "{\"chatid\":\"7100\",\"cms_fromObjectId\":\"900\",\"cms_message\":\"El chat fue cerrado por el operador\"}");
        server().add("chatMessages", "{\"chatid\":\"7100\",\"cms_fromObjectId\":\"900\",\"cms_message\":\"Nota interna\"}");
        ChatActivity room = room("7100", "2");
        // History is shown up to and including the closing message, and the note after it is left
        // out.
        waitUntil(() -> visibleText(room).contains("El chat fue cerrado por el operador"));
        assertTrue(visibleText(room).contains("Sigo sin luz"));
        assertFalse(visibleText(room).contains("Nota interna"));
        // A closed room disables both the text field and the send button.
        assertFalse(room.findViewById(R.id.editMessage).isEnabled());
        assertFalse(room.findViewById(R.id.btnSend).isEnabled());

        // The home (up) item finishes the room and empties the static message list.
        room.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
        assertTrue(room.isFinishing());
        assertTrue(Globals.Messages.isEmpty());
    }

    @Test
    public void closedRoomWithoutAClosingMessageShowsItsWholeHistory() {
        ChatActivity room = room("7000", "2");
        // Room 7000 is closed but has no closing message in its history, so both its last and its
        // earlier messages are shown.
        waitUntil(() -> visibleText(room).contains("Se la enviamos por correo"));
        assertTrue(visibleText(room).contains("Quisiera una copia"));
    }

    @Test
    public void operatorMessageNotificationStaysPosted() {
        room("7001", "1");
        server().sendOperatorMessage("7001", "Le enviamos un movil");
        // The notification is found by its title and only appears once the service handles the
        // message, so the test polls until notified stops returning null.
        waitUntil(() -> notified("SmartPanic") != null);
        assertEquals("Le enviamos un movil", notified("SmartPanic").extras.getString(Notification.EXTRA_TEXT));
    }

    @Test
    public void chatPushesCloseTheRoomAndAnnounceANewChat() {
        ChatActivity room = room("7001", "1");
        // The messaging service is called directly with a data-only RemoteMessage, so its action
        // handling runs with no delivery from Firebase.
        RenvaTroMessagingService push = Robolectric.buildService(RenvaTroMessagingService.class).create().get();
        // END_CHAT must disable the open room's inputs and post a notification titled "Chat
        // Cerrado".
        push.onMessageReceived(new RemoteMessage.Builder("app").addData("action", "END_CHAT").build());
        waitUntil(() -> !room.findViewById(R.id.btnSend).isEnabled());
        assertFalse(room.findViewById(R.id.editMessage).isEnabled());
        assertNotNull(notified("Chat Cerrado"));

        // START_CHAT posts "Nuevo chat". The last of its content intents is the screen shown on
        // top, and it must be the chat menu.
        push.onMessageReceived(new RemoteMessage.Builder("app").addData("action", "START_CHAT").build());
        Notification started = notified("Nuevo chat");
        Intent[] opens = Shadows.shadowOf(started.contentIntent).getSavedIntents();
        assertEquals(ChatMenuActivity.class.getName(), opens[opens.length - 1].getComponent().getClassName());
    }

    /**
     * Returns the first posted notification whose EXTRA_TITLE equals the title, or null if none
     * matches yet.
     */
    private Notification notified(String title) {
        for (Notification n : Shadows.shadowOf((NotificationManager) app.getSystemService(Activity.NOTIFICATION_SERVICE)).getAllNotifications()) {
            if (title.equals(n.extras.getString(Notification.EXTRA_TITLE))) return n;
        }
        return null;
    }
}
