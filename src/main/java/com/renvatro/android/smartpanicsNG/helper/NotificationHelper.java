/*
 * Returns notification builders for two channels, events and chat, each with its own small icon
 * and auto-cancel set. Each getter first makes sure its channel exists, so callers need no setup
 * before posting. Before Android 8 the channel step is skipped.
 */
package com.renvatro.android.smartpanicsNG.helper;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.renvatro.android.smartpanicsNG.R;

/**
 * Builds notifications on the app's channels (created on first use on Android 8+).
 */
public class NotificationHelper {

	public static final String EVENT_CHANNEL_ID = "events";
	public static final String CHAT_CHANNEL_ID = "chat";

	private final Context context;

	public NotificationHelper(Context context) {
		this.context = context;
	}

	public NotificationCompat.Builder getEventNotificationChannel(String title, String text) {
		createChannel(EVENT_CHANNEL_ID, context.getString(R.string.events));
		return new NotificationCompat.Builder(context, EVENT_CHANNEL_ID)
				.setSmallIcon(R.drawable.icon_messages)
				.setContentTitle(title)
				.setContentText(text)
				.setAutoCancel(true);
	}

	public NotificationCompat.Builder getChatNotificationChannel(String title, String text) {
		createChannel(CHAT_CHANNEL_ID, "Chat");
		return new NotificationCompat.Builder(context, CHAT_CHANNEL_ID)
				.setSmallIcon(R.drawable.ic_chat)
				.setContentTitle(title)
				.setContentText(text)
				.setAutoCancel(true);
	}

	private void createChannel(String id, String name) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
			// An existing channel is left alone. A changed name or importance here therefore does
			// not reach devices where the channel was already created.
			if (manager != null && manager.getNotificationChannel(id) == null) {
				manager.createNotificationChannel(new NotificationChannel(id, name, NotificationManager.IMPORTANCE_HIGH));
			}
		}
	}
}
