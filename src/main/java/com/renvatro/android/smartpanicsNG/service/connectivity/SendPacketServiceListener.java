package com.renvatro.android.smartpanicsNG.service.connectivity;

import java.util.List;

/** Result of a packet sent through SendPacketService; called on the main thread. */
public interface SendPacketServiceListener {

    void onSendProgress(int progress);

    void onSendFailed(String recipients, long messageId);

    void onSendComplete(String recipients, long messageId, String externalMessageId);

    void onSmsSend(List<String> numbers, String messageId);
}
