/*
 * Builds the target address from the configuration on every send, so a changed reader or server
 * applies to the next packet. It then posts one EventPacket synchronously with the user's token
 * through the shared OkHttp client. A non-2xx status or a reply rejected by ServerReplies surfaces
 * to the caller as an exception.
 */
package com.renvatro.android.smartpanicsNG.service.connectivity.impl;

import com.renvatro.android.smartpanicsNG.application.RenvaTroApplication;
import com.renvatro.android.smartpanicsNG.application.ConfigData;
import com.renvatro.android.smartpanicsNG.features.common.usecase.ServerReplies;
import com.renvatro.android.smartpanicsNG.networking.BaseOkHttpClient;
import com.renvatro.android.smartpanicsNG.networking.http.HttpRequest;
import com.renvatro.android.smartpanicsNG.utils.NetworkUtilities;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

/** POSTs packets as JSON to path on the alarm reader host, or on the app server when no reader is set. */
public class JsonPostPacketSender {

    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");

    private final String path;

    public JsonPostPacketSender(String path) {
        this.path = path;
    }

    public String getUrl() {
        ConfigData config = RenvaTroApplication.getAppConfigData();
        String readerIp = config.getReaderIp();
        String readerPort = config.getReaderPort();
        if (readerIp != null && !readerIp.isEmpty() && readerPort != null && !readerPort.isEmpty()) {
            return (readerIp.contains("://") ? "" : "http://") + readerIp + ":" + readerPort + path;
        }
        return NetworkUtilities.getBaseUrl() + path;
    }

    /** Sends on the calling thread; returns the server's reply, throws when refused or unreachable. */
    public JSONObject send(EventPacket packet) throws IOException, JSONException {
        Request request = HttpRequest.withUserToken(getUrl())
                .post(RequestBody.create(JSON, packet.toJson().toString()))
                .build();
        // Try-with-resources closes the response on every path, including the throw. execute()
        // blocks, so this must not run on the main thread.
        try (Response response = BaseOkHttpClient.getClient().newCall(request).execute()) {
            if (!response.isSuccessful()) {
                throw new IOException("HTTP " + response.code());
            }
            ResponseBody body = response.body();
            // An absent body is treated as "{}" so checkSuccess always receives JSON text.
            return ServerReplies.checkSuccess(body != null ? body.string() : "{}");
        }
    }
}
