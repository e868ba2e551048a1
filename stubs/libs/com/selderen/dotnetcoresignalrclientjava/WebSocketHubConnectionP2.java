// Stand-in for the .NET Core SignalR Java client (not served by any registry): JSON hub protocol over an OkHttp WebSocket.
package com.selderen.dotnetcoresignalrclientjava;

import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;

/**
 * Connects to a hub in two steps: connect() POSTs to hubUrl plus "/negotiate" with the
 * Authorization header, then opens a WebSocket on the ws-scheme URL with the returned connectionId
 * and sends the JSON handshake. Incoming text is split on RS into records: a record without "type"
 * ends the handshake (connected, or an error and a close), type 1 goes to listeners and to
 * subscribers of its target, and type 7 closes. Listener callbacks are posted to the main looper.
 * The wanted flag stops a second connect and lets disconnect() cancel a pending negotiate,
 * current() drops events from a replaced socket, and invoke() throws until the handshake has
 * finished.
 */
public class WebSocketHubConnectionP2 implements HubConnection {
    private static final String RS = "\u001e";
    private static final String HANDSHAKE = "{\"protocol\":\"json\",\"version\":1}" + RS;

    private final String hubUrl;
    private final String authHeader;
    private final OkHttpClient client = new OkHttpClient();
    private final Gson gson = new Gson();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final List<HubConnectionListener> listeners = new CopyOnWriteArrayList<>();
    private final Map<String, List<HubEventListener>> eventListeners = new ConcurrentHashMap<>();

    private volatile WebSocket webSocket;
    private volatile boolean connected;
    private volatile boolean wanted;

    public WebSocketHubConnectionP2(String hubUrl, String authHeader) {
        this.hubUrl = hubUrl;
        this.authHeader = authHeader;
    }

    @Override
    public synchronized void connect() {
        if (wanted) return;
        wanted = true;
        Request request = new Request.Builder()
                .url(hubUrl + "/negotiate")
                .header("Authorization", authHeader)
                .post(RequestBody.create(null, new byte[0]))
                .build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                wanted = false;
                error(e);
            }

            @Override
            public void onResponse(Call call, Response response) {
                try (ResponseBody body = response.body()) {
                    if (!response.isSuccessful() || body == null)
                        throw new IOException("Negotiate failed: HTTP " + response.code());
                    JsonObject json = JsonParser.parseString(body.string()).getAsJsonObject();
                    openSocket(json.get("connectionId").getAsString());
                } catch (Exception e) {
                    wanted = false;
                    error(e);
                }
            }
        });
    }

    private synchronized void openSocket(String connectionId) throws IOException {
        if (!wanted) return;
        String url = hubUrl.replaceFirst("^http", "ws") + "?id=" + URLEncoder.encode(connectionId, "UTF-8");
        Request request = new Request.Builder().url(url).header("Authorization", authHeader).build();
        webSocket = client.newWebSocket(request, new WebSocketListener() {
            @Override
            public void onOpen(WebSocket ws, Response response) {
                ws.send(HANDSHAKE);
            }

            @Override
            public void onMessage(WebSocket ws, String text) {
                if (ws != current()) return;
                for (String record : text.split(RS)) {
                    if (!record.isEmpty()) handleRecord(ws, record);
                }
            }

            @Override
            public void onClosing(WebSocket ws, int code, String reason) {
                ws.close(1000, null);
            }

            @Override
            public void onClosed(WebSocket ws, int code, String reason) {
                if (ws == current()) closed();
            }

            @Override
            public void onFailure(WebSocket ws, Throwable t, Response response) {
                if (ws != current()) return;
                closed();
                error(t instanceof Exception ? (Exception) t : new Exception(t));
            }
        });
    }

    private void handleRecord(WebSocket ws, String record) {
        JsonObject json = JsonParser.parseString(record).getAsJsonObject();
        if (!json.has("type")) {
            if (json.has("error")) {
                error(new Exception(json.get("error").getAsString()));
                ws.close(1000, null);
                closed();
            } else {
                connected = true;
                mainHandler.post(() -> {
                    for (HubConnectionListener l : listeners) l.onConnected();
                });
            }
            return;
        }
        switch (json.get("type").getAsInt()) {
            case 1:
                JsonArray array = json.has("arguments") ? json.getAsJsonArray("arguments") : new JsonArray();
                JsonElement[] args = new JsonElement[array.size()];
                for (int i = 0; i < args.length; i++) args[i] = array.get(i);
                HubMessage message = new HubMessage(json.get("target").getAsString(), args);
                mainHandler.post(() -> {
                    for (HubConnectionListener l : listeners) l.onMessage(message);
                    List<HubEventListener> subscribed = eventListeners.get(message.getTarget());
                    if (subscribed != null) {
                        for (HubEventListener l : subscribed) l.onEventMessage(message);
                    }
                });
                break;
            case 7:
                if (json.has("error") && !json.get("error").isJsonNull())
                    error(new Exception(json.get("error").getAsString()));
                ws.close(1000, null);
                closed();
                break;
            default:
                break;
        }
    }

    private synchronized WebSocket current() {
        return webSocket;
    }

    private synchronized void closed() {
        if (webSocket == null) return;
        webSocket = null;
        connected = false;
        wanted = false;
        mainHandler.post(() -> {
            for (HubConnectionListener l : listeners) l.onDisconnected();
        });
    }

    private void error(Exception e) {
        mainHandler.post(() -> {
            for (HubConnectionListener l : listeners) l.onError(e);
        });
    }

    @Override
    public synchronized void disconnect() {
        wanted = false;
        WebSocket ws = webSocket;
        if (ws != null) {
            ws.close(1000, null);
            closed();
        }
    }

    @Override
    public void invoke(String target, Object... args) {
        WebSocket ws = webSocket;
        if (!connected || ws == null) throw new RuntimeException("Not connected");
        JsonArray arguments = new JsonArray();
        if (args != null) {
            for (Object arg : args) arguments.add(gson.toJsonTree(arg));
        }
        JsonObject message = new JsonObject();
        message.addProperty("type", 1);
        message.addProperty("target", target);
        message.add("arguments", arguments);
        if (!ws.send(gson.toJson(message) + RS)) throw new RuntimeException("Not connected");
    }

    @Override
    public void addListener(HubConnectionListener listener) {
        listeners.add(listener);
    }

    @Override
    public void removeListener(HubConnectionListener listener) {
        listeners.remove(listener);
    }

    @Override
    public void subscribeToEvent(String target, HubEventListener listener) {
        List<HubEventListener> list = eventListeners.get(target);
        if (list == null) {
            list = new CopyOnWriteArrayList<>();
            eventListeners.put(target, list);
        }
        list.add(listener);
    }

    @Override
    public void unSubscribeFromEvent(String target, HubEventListener listener) {
        List<HubEventListener> list = eventListeners.get(target);
        if (list != null) list.remove(listener);
    }
}
