package com.renvatro.android.smartpanicsNG.service.impl;

import android.annotation.SuppressLint;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.provider.Settings;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.core.app.NotificationCompat;
import androidx.core.app.TaskStackBuilder;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.work.Constraints;
import androidx.work.NetworkType;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.renvatro.android.smartpanicsNG.R;
import com.renvatro.android.smartpanicsNG.application.RenvaTroApplication;
import com.renvatro.android.smartpanicsNG.domain.Message;
import com.renvatro.android.smartpanicsNG.features.alarmiamhere.EventosEstoyAquiActivity;
import com.renvatro.android.smartpanicsNG.features.chat.ChatMenuActivity;
import com.renvatro.android.smartpanicsNG.features.home.HomeActivity;
import com.renvatro.android.smartpanicsNG.features.inbox.InboxActivity;
import com.renvatro.android.smartpanicsNG.features.log.ReadWriteLog;
import com.renvatro.android.smartpanicsNG.features.polls.PollsActivity;
import com.renvatro.android.smartpanicsNG.helper.AsyncLogToFileTask;
import com.renvatro.android.smartpanicsNG.helper.NotificationHelper;
import com.renvatro.android.smartpanicsNG.service.connectivity.impl.EventPacket;
import com.renvatro.android.smartpanicsNG.service.connectivity.impl.JsonPostPacketSender;
import com.renvatro.android.smartpanicsNG.service.connectivity.impl.SendPacketService;
import com.renvatro.android.smartpanicsNG.utils.AppParams;
import com.renvatro.android.smartpanicsNG.utils.NetworkUtilities;
import com.renvatro.android.smartpanicsNG.utils.ToolBox;
import com.renvatro.android.smartpanicsNG.utils.Util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

public class RenvaTroMessagingService extends FirebaseMessagingService {

    /**
     * Local broadcast action sent on each INBOX_MESSAGE push so that open inbox screens can
     * refresh.
     */
    public static final String ACTION_INBOX = "com.commonsware.android.downloader.action.COMPLETE";
    /**
     * Action of the app-wide broadcast that EndChat sends when the operator closes the chat.
     */
    public static final String END_CHAT = "com.renvatro.android.smartpanicsNG.features.chat.ENDCHAT";
    private static final String TAG = "@-PUSH_SERVICE";
    private AsyncLogToFileTask mLogToFileTask;
    /**
     * Queue and packet IDs used by the ALARM_STOP branch; they are overwritten on each alarm stop
     * and are not read anywhere else in this class.
     */
    long queueId;
    int packetId;
    private String filePacketId;
    long fileQueueId;


    public RenvaTroMessagingService() {
    }

    /**
     * Called when message is received.
     *
     * @param remoteMessage Object representing the message received from Firebase Cloud Messaging.
     */
    @SuppressLint("UnspecifiedImmutableFlag")
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {

        // Check if message contains a data payload.
        if (remoteMessage.getData().size() > 0) {
            // Pushes without a data payload skip all action handling and only reach the
            // notification-payload log at the end.
            Log.i(TAG, "Message data payload: " + remoteMessage.getData());
            if (remoteMessage.getData().containsKey("action")) {
                String action = remoteMessage.getData().get("action");
                String date = "";
                String hour = "";
                String time = "";
                // The 14-character stamp is split by position: characters 0–7 hold the year, month
                // and day, and characters 8–13 hold the hours, minutes and seconds.
                SimpleDateFormat parserSDF = new SimpleDateFormat("yyyyMMddHHmmss", Locale.US);

                time = parserSDF.format(new Date());
                date = time.substring(0, 8);
                hour = time.substring(8, 14);

                ReadWriteLog readWriteLog = new ReadWriteLog();
                readWriteLog.writeOnLog("Server Push received " + action, date, hour, action, "", "");

                // Unknown action values match no case and are only logged above.
                switch (action) {
                    case "END_CHAT":
                        EndChat();
                        break;

                    case "START_CHAT":
                        startChat("Operador inicio chat");
                        break;

                    case "INBOX_MESSAGE":

                        // Listeners learn of the new message at once, before the counter is
                        // updated and before the sound plays.
                        LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent(ACTION_INBOX));

                        // Read-modify-write of the unread counter; with apply() the new value is
                        // written to disk asynchronously, but later reads in this process already
                        // see it.
                        SharedPreferences unreadPref = RenvaTroMessagingService.this.getSharedPreferences("PREF_INBOX", Context.MODE_PRIVATE);
                        int unread = unreadPref.getInt("INBOX_UNREAD", 0);
                        SharedPreferences.Editor editor = unreadPref.edit();
                        editor.putInt("INBOX_UNREAD", unread + 1);
                        editor.apply();

                        EventBus.getDefault().post(new Message());

                        String sound = "notification_push";

                        // An optional "sound" field picks a raw resource. For example,
                        // "Alert-Tone.MP3" becomes "alert-tone" here and "alert_tone" below, then
                        // resolves to res/raw/alert_tone.
                        if (remoteMessage.getData().containsKey("sound") && !remoteMessage.getData().get("sound").isEmpty()) {
                            sound = remoteMessage.getData().get("sound").toLowerCase().replace(".mp3", "").replace(".wav", "");
                        }

                        // getIdentifier returns 0 when no such raw resource exists, and
                        // MediaPlayer.create then returns null, which leads to the branch below.
                        int ResNotificationID = getResources().getIdentifier(sound.toLowerCase().replace("-", "_"), "raw", this.getPackageName());
                        MediaPlayer mp = MediaPlayer.create(this.getApplicationContext(), ResNotificationID);

                        // Sin sonido disponible se muestra la notificación directamente
                        if (mp == null) {
                            showNewMessaggeNotification(remoteMessage.getData());
                            break;
                        }

                        // The notification is held back until the sound finishes, so it appears
                        // after playback; the player is released first so that it does not leak.
                        mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                            @Override
                            public void onCompletion(MediaPlayer mediaPlayer) {
                                mediaPlayer.release();
                                showNewMessaggeNotification(remoteMessage.getData());
                            }
                        });

                        mp.start();
                        break;

                    case "SENDLOG":
                        sendLog();
                        break;

                    case "UPDATE_LOGIN":
                        // A bare UPDATE_LOGIN repeats the login with the current configuration,
                        // while UPDATE_IP_PORT passes the new server configuration.
                        RenvaTroApplication.getAppContext().doLogin();
                        break;

                    case "UPDATE_IP_PORT":
                        // Without a ConfigIP value nothing happens; no login is attempted.
                        if (remoteMessage.getData().containsKey("ConfigIP")) {
                            String newIPConfig = remoteMessage.getData().get("ConfigIP");
                            RenvaTroApplication.getAppContext().doLogin(newIPConfig);
                        }
                        break;

                    case "UPDATE_LOCATION":
                        // The CONNECTED constraint makes WorkManager hold the location report
                        // until a network is available, and the request is kept across process
                        // death.
                        Constraints constraints = new Constraints.Builder()
                                .setRequiredNetworkType(NetworkType.CONNECTED)
                                .build();
                        OneTimeWorkRequest.Builder sendMyLocationService = new OneTimeWorkRequest.Builder(SendMyLocationService.class)
                                .setConstraints(constraints);
                        WorkManager.getInstance(this).enqueue(sendMyLocationService.build());
                        break;

                    case "SURVEY":
                        // A survey push with no id_survey is ignored, because the survey URL needs
                        // that ID.
                        if (remoteMessage.getData().containsKey("id_survey")) {
                            sendSurveyNotification(remoteMessage.getData());
                        }
                        break;

                    case "ALARM_STOP":
                        // The background alarm service is stopped even when no alarm screen is
                        // open.
                        RenvaTroApplication.getAppContext().stopAlarmBackgroundService();

                        // logica de activity alarms
                        try {
                            // enviar peticion http de forzado de detencion de alarma y salir de activity
                            RenvaTroApplication.AlarmActivityInterface activity = RenvaTroApplication.getAppContext().getCurrentAlarmActivity();
                            // The forced-stop packet is only sent when an alarm activity is
                            // registered as current; otherwise stopping the service is the whole
                            // effect.
                            if (activity != null) {
                                activity.onForceStopRequested();
                                SendPacketService sendPacketService = SendPacketService.getInstance();

                                // A new queue is created for each stop request, aimed at the alarm
                                // handler path with a timestamp query parameter appended.
                                queueId = sendPacketService.createQueue(new JsonPostPacketSender(
                                        "/handler/SmartPanicsAlarmHandler" + Util.getTimeStampParam(true)));
                                packetId = RenvaTroApplication.getAppContext().getPacketid();

                                // The packet is stamped with the current time in milliseconds, the
                                // device IMEI and the battery level rounded to a whole number, and
                                // carries the "ALARM STOP" event with state "OFF".
                                EventPacket sendPacket = new EventPacket(null,
                                        new Date().getTime(),
                                        "ALARM STOP",
                                        packetId,
                                        0,
                                        "SPAC",
                                        ToolBox.getDeviceImei(RenvaTroMessagingService.this),
                                        "0", "0", "0",
                                        "OFF",
                                        Math.round(ToolBox.getBatteryLevel(getApplicationContext())),
                                        0,
                                        "5", "", "", "", "", "");
                                // Any exception thrown from here up to the activity lookup is
                                // caught below, so a failed stop never aborts handling of the
                                // push.
                                sendPacketService.sendPacket(sendPacket, queueId);
                            }
                        } catch (Exception ex) {
                            // los errores al detener la alarma se ignoran
                        }

                        break;

                    case "EVENT_IM_HERE":

                        // The unread flag is set before the broadcast so that receivers that react
                        // to it can already read the flag as true.
                        RenvaTroApplication.getAppContext().setHereNotificationUnread(true);

                        Intent notificationFilterIntent = new Intent("NOTIFICATION_FILTER");
                        notificationFilterIntent.putExtra("showBadge", true);
                        // Sent through the application context as a normal (not local) broadcast
                        // with the showBadge extra.
                        this.getApplication().sendBroadcast(notificationFilterIntent);

                        Intent eventosEstoyAquiIntent = new Intent(getApplicationContext(), EventosEstoyAquiActivity.class);
                        // The extra tells the events screen that it was opened from a
                        // notification.
                        eventosEstoyAquiIntent.putExtra(AppParams.EXTRA_FROM_NOTIFICATION, true);

                        TaskStackBuilder stackBuilder = TaskStackBuilder.create(this);
                        stackBuilder.addParentStack(EventosEstoyAquiActivity.class);
                        stackBuilder.addNextIntent(eventosEstoyAquiIntent);
                        // Request code 0 without FLAG_UPDATE_CURRENT, so Android reuses an
                        // existing matching PendingIntent as it is.
                        PendingIntent resultPendingIntent = stackBuilder.getPendingIntent(0, PendingIntent.FLAG_IMMUTABLE);

                        Uri hereUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

                        NotificationHelper hereNotificationHelper = new NotificationHelper(this);

                        NotificationCompat.Builder hereNotification = hereNotificationHelper.getEventNotificationChannel(
                                remoteMessage.getData().get("title"), remoteMessage.getData().get("body"));

                        hereNotification.setSmallIcon(R.drawable.ic_notif_estoy_aqui)
                                .setSound(hereUri)
                                .setContentIntent(resultPendingIntent);

                        NotificationManager hereNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                        String millis = String.valueOf(new Date().getTime());
                        // The ID is the last five digits of the current time in milliseconds, for
                        // example a time ending in 12345 gives ID 12345. IDs therefore lie between
                        // 0 and 99999 and recur every 100 seconds, and a later notification with
                        // the same suffix replaces the earlier one.
                        hereNotificationManager.notify(Integer.valueOf(millis.substring(millis.length() - 5)), hereNotification.build());
                        break;
                }
            }
        }

        // Check if message contains a notification payload.
        if (remoteMessage.getNotification() != null) {
            // A notification payload is only logged; the system or the data branch above does the
            // displaying.
            Log.d(TAG, "Message Notification Body: " + remoteMessage.getNotification().getBody());
        }
    }

    private void playRingtone(String soundName) {
        int ResNotificationID = getResources().getIdentifier(soundName, "raw", this.getPackageName());
        MediaPlayer mp = MediaPlayer.create(this.getApplicationContext(), ResNotificationID);
        mp.start();
    }

    /**
     * Posts the "new message" notification that opens InboxActivity with the pushed message_id,
     * above HomeActivity in the back stack.
     */
    private void showNewMessaggeNotification(Map<String, String> data) {
        int requestID = 0;

//        La actividad se abre desde el servicio como full screen intent con FLAG_IMMUTABLE
        Intent newMessageIntent = new Intent(getApplicationContext(), InboxActivity.class);
        newMessageIntent.putExtra("message_id", data.get("message_id"));

        TaskStackBuilder stackBuilder = TaskStackBuilder.create(this);
        stackBuilder.addParentStack(HomeActivity.class);
        stackBuilder.addNextIntent(newMessageIntent);
        // FLAG_UPDATE_CURRENT with the fixed request code 0 replaces the extras of the existing
        // PendingIntent, so the notification always opens the newest message_id.
        PendingIntent resultPendingIntent = stackBuilder.getPendingIntent(requestID, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);

        NotificationHelper newMessageNotificationHelper = new NotificationHelper(this);
        NotificationCompat.Builder newMessageNotification = newMessageNotificationHelper.getEventNotificationChannel(
                RenvaTroApplication.getAppContext().getString(R.string.app_name),
                RenvaTroApplication.getAppContext().getString(R.string.new_message));

        newMessageNotification.setSmallIcon(R.drawable.icon_messages)
                .setContentIntent(resultPendingIntent)
                .setFullScreenIntent(resultPendingIntent, true)
                .setSound(Settings.System.DEFAULT_NOTIFICATION_URI)
                .setShowWhen(true)
                .setPriority(NotificationCompat.PRIORITY_DEFAULT)
                .setContentText(data.get("title"));

        NotificationManager newMessageNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        // Because the ID is fixed, each new inbox notification replaces the previous one instead
        // of stacking.
        newMessageNotificationManager.notify(1102, newMessageNotification.build());

    }

    /**
     * Builds an ongoing notification that opens PollsActivity on the survey page for data's
     * id_survey.
     */
    private void sendSurveyNotification(Map<String, String> data) {
        Log.d(TAG, "sendSurveyNotification: EntreACA");

        // Mostrar que hay una nueva encuesta
        Intent notificationFilterIntent = new Intent("NOTIFICATION_FILTER");
        // Receivers of NOTIFICATION_FILTER get a boolean poll_id extra that flags that a new
        // survey exists, not the survey ID itself.
        notificationFilterIntent.putExtra("poll_id", true);
        this.getApplication().sendBroadcast(notificationFilterIntent);

        String msgTitle = "";
        String msgBody = "";

        // Missing title or body fall back to empty strings.
        if (data.containsKey("title")) {
            msgTitle = data.get("title");
        }

        if (data.containsKey("body")) {
            msgBody = data.get("body");
        }

        // The survey page URL joins the server base URL with the survey ID, the device IMEI and
        // the user's token.
        String msgURL = NetworkUtilities.getBaseUrl() + String.format("/handler/EncuestaHTML?Id=%s&imei=%s&oauth_token=%s",
                data.get("id_survey"), RenvaTroApplication.getAppGlobalData().getImei(), RenvaTroApplication.getAppConfigData().getAwccUserToken());

        // Comienza el proceso de generar la notificación
        Intent surveyIntent = new Intent(getApplicationContext(), PollsActivity.class);
        surveyIntent.putExtra("from_activity", "act_notification_poll");
        surveyIntent.putExtra("EXTRA_URL", msgURL);


        TaskStackBuilder stackBuilder = TaskStackBuilder.create(this);
        stackBuilder.addParentStack(EventosEstoyAquiActivity.class);
        stackBuilder.addNextIntent(surveyIntent);
        // The URL's hash is the request code, so different surveys get separate PendingIntents,
        // while a repeated push for the same URL reuses the existing one.
        PendingIntent resultPendingIntent = stackBuilder.getPendingIntent(msgURL.hashCode(), PendingIntent.FLAG_IMMUTABLE);

        Uri defaultStoreUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

        NotificationHelper surveyNotificationHelper = new NotificationHelper(this);
        NotificationCompat.Builder surveyNotification = surveyNotificationHelper.getEventNotificationChannel(msgTitle, msgBody);

        surveyNotification.setSmallIcon(R.drawable.icon_polls_list)
                .setSound(defaultStoreUri)
                .setOngoing(true)
                .setContentIntent(resultPendingIntent);

        NotificationManager surveyNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        String millis = String.valueOf(new Date().getTime());
        surveyNotificationManager.notify(Integer.valueOf(millis.substring(millis.length() - 5)), surveyNotification.build());
    }

    /**
     * Queues SendLogsService through WorkManager with the same network-connected constraint as the
     * location report.
     */
    private void sendLog() {
        Constraints constraints = new Constraints.Builder()
                .setRequiredNetworkType(NetworkType.CONNECTED)
                .build();
        OneTimeWorkRequest.Builder sendLogsService = new OneTimeWorkRequest.Builder(SendLogsService.class)
                .setConstraints(constraints);
        WorkManager.getInstance().enqueue(sendLogsService.build());
    }

    @Override
    public void onNewToken(@NonNull String token) {
        super.onNewToken(token);

        // Get updated InstanceID token.
        Log.d("PUSH", "Refreshed token received");

        // The token is only stored in the app's global data; this class does not send it anywhere.
        RenvaTroApplication.getAppGlobalData().setPushToken(token);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }


    // Esto es para terminar el chat con el proveedor
    private void EndChat() {

        // Manda un Broadcast para cerrar el Chat
        Intent intent = new Intent();
        intent.setAction(END_CHAT);
        sendBroadcast(intent);
        // Muestra una notificación que el chat fue finalizado
        showNotificationInADialog("Chat Cerrado", "El chat fue cerrado por el operador");
        // With true, any foreground notification is removed as well; the call has no effect when
        // the service is not in the foreground.
        stopForeground(true);
    }

    // Esto es para mostrar notificaciones cuando el chat es finalizado por el proveedor
    private void showNotificationInADialog(String title, String chat) {

        NotificationHelper chatFinishedNotificationHelper = new NotificationHelper(this);

        NotificationCompat.Builder chatFinishedNotification = chatFinishedNotificationHelper.getEventNotificationChannel(title, chat);
        chatFinishedNotification.setSmallIcon(R.drawable.ic_chat)
                .setAutoCancel(true);

        NotificationManager chatFinishedNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        String millis = String.valueOf(new Date().getTime());
        // Uses the same five-digit time-suffix ID as the other event notifications.
        chatFinishedNotificationManager.notify(Integer.valueOf(millis.substring(millis.length() - 5)), chatFinishedNotification.build());

    }

    // Esto es para comenzar el chat con el proveedor
    @SuppressLint("UnspecifiedImmutableFlag")
    private void startChat(String notificationText) {

        Intent chatIntent = new Intent(getApplicationContext(), ChatMenuActivity.class);
        TaskStackBuilder stackBuilder = TaskStackBuilder.create(this);
        stackBuilder.addParentStack(ChatMenuActivity.class);
        stackBuilder.addNextIntent(chatIntent);
        // Request code 0 without FLAG_UPDATE_CURRENT; the chat intent carries no extras, so
        // reusing an existing PendingIntent changes nothing.
        PendingIntent resultPendingIntent = stackBuilder.getPendingIntent(0, PendingIntent.FLAG_IMMUTABLE);

        NotificationHelper chatNotificationHelper = new NotificationHelper(this);
        NotificationCompat.Builder chatNotification = chatNotificationHelper.getEventNotificationChannel("Nuevo chat", notificationText);

        chatNotification.setSmallIcon(R.drawable.ic_chat)
                .setContentIntent(resultPendingIntent);

        NotificationManager chatNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        String millis = String.valueOf(new Date().getTime());
        // Unlike the inbox notification, each chat start gets a time-derived ID, so several can be
        // shown at once.
        chatNotificationManager.notify(Integer.valueOf(millis.substring(millis.length() - 5)), chatNotification.build());
    }
}
