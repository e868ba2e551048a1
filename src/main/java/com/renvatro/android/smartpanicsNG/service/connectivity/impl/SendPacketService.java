/*
 * Process-wide singleton that maps numeric queue ids to senders and runs every send on one
 * background thread. A caller first registers a sender with createQueue and then passes the
 * returned id to sendPacket. The sender for that id is looked up, the packet is posted, and the
 * outcome is delivered to the packet's listener on the main thread. Because the executor has only
 * one thread, packets from all queues go out strictly in the order sendPacket was called.
 */
package com.renvatro.android.smartpanicsNG.service.connectivity.impl;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.renvatro.android.smartpanicsNG.service.connectivity.SendPacketServiceListener;

import org.json.JSONObject;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicLong;

/** Sends packets one after the other on a background thread, each through the sender of its queue. */
public class SendPacketService {

    private static SendPacketService instance;

    /**
     * Queues are only ever added, so an id stays valid for the life of the process.
     */
    private final Map<Long, JsonPostPacketSender> queues = new ConcurrentHashMap<>();
    /**
     * Ids start at 1, so callers can use a negative value as "no queue yet", as OnMyWayService
     * does with -1.
     */
    private final AtomicLong nextQueueId = new AtomicLong(1);
    /**
     * A single worker means a slow or unreachable host delays every later packet, whatever its
     * queue.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    private final Handler main = new Handler(Looper.getMainLooper());

    public static synchronized SendPacketService getInstance() {
        if (instance == null) {
            instance = new SendPacketService();
        }
        return instance;
    }

    public long createQueue(JsonPostPacketSender sender) {
        long id = nextQueueId.getAndIncrement();
        queues.put(id, sender);
        return id;
    }

    public void sendPacket(EventPacket packet, long queueId) {
        // The sender is resolved when the call is made, not when the task runs.
        JsonPostPacketSender sender = queues.get(queueId);
        executor.execute(() -> {
            String recipients = "";
            try {
                if (sender == null) {
                    // An unknown id is reported like any other failure through onSendFailed, with
                    // an empty recipients string.
                    throw new IllegalStateException("No queue " + queueId);
                }
                recipients = sender.getUrl();
                JSONObject reply = sender.send(packet);
                // The server's "Id" becomes the external message id, or "" when the reply has
                // none.
                String externalId = reply.optString("Id", "");
                String finalRecipients = recipients;
                main.post(() -> {
                    if (packet.getListener() != null) {
                        packet.getListener().onSendComplete(finalRecipients, packet.getPacketId(), externalId);
                    }
                });
            } catch (Exception e) {
                // The failure is only logged here; the listener, if any, decides what to do next.
                Log.w("SendPacketService", "packet " + packet.getPacketId() + " not sent: " + e);
                String finalRecipients = recipients;
                main.post(() -> {
                    SendPacketServiceListener listener = packet.getListener();
                    if (listener != null) listener.onSendFailed(finalRecipients, packet.getPacketId());
                });
            }
        });
    }
}
