/*
 * Keeps the server address, port, login name and phone in fields loaded once from
 * SharedPreferences when the object is built. Each setter updates its field and writes the same
 * key back, so getters never read storage again. clear() empties the whole preferences object and
 * resets the fields to the constructor's defaults.
 */
package com.renvatro.android.smartpanicsNG.application;

import android.content.SharedPreferences;

/**
 * The server the app is connected to and the user's login name and phone, kept in
 * SharedPreferences. getIp() includes the scheme ("http://host") and is null while none is set.
 */
public class ServerData {
    private static final String IP = "ip";
    private static final String PORT = "port";
    private static final String NAME = "name";
    private static final String PHONE = "phone";

    private final SharedPreferences prefs;
    private String ip;
    private int port;
    private String name;
    private String phone;

    ServerData(SharedPreferences prefs) {
        this.prefs = prefs;
        // A missing key loads as a null ip and port 0, and getIp also turns a stored empty string
        // into null, so callers test only for null.
        ip = prefs.getString(IP, null);
        port = prefs.getInt(PORT, 0);
        name = prefs.getString(NAME, "");
        phone = prefs.getString(PHONE, "");
    }

    public String getIp() {
        return ip == null || ip.isEmpty() ? null : ip;
    }

    public void setIp(String ip) {
        this.ip = ip;
        // apply() writes in the background, but the field already holds the new value, so getters
        // see it at once.
        prefs.edit().putString(IP, ip).apply();
    }

    public int getPort() {
        return port;
    }

    public void setPort(int port) {
        this.port = port;
        prefs.edit().putInt(PORT, port).apply();
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
        prefs.edit().putString(NAME, name).apply();
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
        prefs.edit().putString(PHONE, phone).apply();
    }

    void clear() {
        ip = null;
        port = 0;
        name = "";
        phone = "";
        prefs.edit().clear().apply();
    }
}
