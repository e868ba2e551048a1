/*
 * Parses a provider QR code once into strings that are never null; the getters only return them.
 */
package com.renvatro.android.smartpanicsNG.features.common.login.entity.login;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Connection data read from a provider's QR code. The code is a JSON object:
 * {"protocol":"http","ip":"host","port":"8080","name":"..","phone":"..","accountId":"..","groupId":".."}.
 * Missing keys, or a code that is not JSON, give "".
 */
public class LoginParams {
    /**
     * Every field starts as "", which is also what parseCode leaves when the code is null or not a
     * JSON object.
     */
    private String protocol = "";
    private String ip = "";
    private String port = "";
    private String name = "";
    private String phone = "";
    private String accountId = "";
    private String groupId = "";

    public static LoginParams parseCode(String qr) {
        LoginParams params = new LoginParams();
        if (qr == null) return params;
        try {
            // Surrounding whitespace is trimmed first, so a scanned code with a trailing newline
            // still parses; a JSON array fails and yields all-empty params.
            JSONObject json = new JSONObject(qr.trim());
            // optString turns non-text values into text, e.g. "port":8080 gives "8080".
            params.protocol = json.optString("protocol");
            params.ip = json.optString("ip").trim();
            params.port = json.optString("port").trim();
            params.name = json.optString("name");
            params.phone = json.optString("phone");
            params.accountId = json.optString("accountId");
            params.groupId = json.optString("groupId");
        } catch (JSONException e) {
            // Only the constructor throws, so the fields are either all read or all left as "".
            e.printStackTrace();
        }
        return params;
    }

    public String getProtocol() {
        return protocol;
    }

    public String getIp() {
        return ip;
    }

    public String getPort() {
        return port;
    }

    public String getName() {
        return name;
    }

    public String getPhone() {
        return phone;
    }

    public String getAccountId() {
        return accountId;
    }

    public String getGroupId() {
        return groupId;
    }
}
