package com.renvatro.android.smartpanicsNG.features.common.usecase;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;

/** Reads the {"success":..} replies of the server's save calls. */
public class ServerReplies {

    /** The reply as JSON; a reply with "success":false throws. */
    public static JSONObject checkSuccess(String body) throws IOException, JSONException {
        JSONObject json = new JSONObject(body);
        if (!json.optBoolean("success", true)) {
            throw new IOException("Server refused: " + body);
        }
        return json;
    }
}
