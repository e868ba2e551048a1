package com.renvatro.android.smartpanicsNG.features.chat.helpers;

import com.renvatro.android.smartpanicsNG.domain.Chat;

import java.util.ArrayList;

/**
 * The messages of the open chat room, shared by ChatService and the chat screen.
 */
public class Globals {
	public static final ArrayList<Chat> Messages = new ArrayList<>();
}
