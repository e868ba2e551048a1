/*
 * Holds one event as immutable fields set through a single positional constructor, and serializes
 * it to JSON for sending. SendPacketService reads the listener and packet id to report the result,
 * and JsonPostPacketSender posts toJson as the request body.
 */
package com.renvatro.android.smartpanicsNG.service.connectivity.impl;

import com.renvatro.android.smartpanicsNG.service.connectivity.SendPacketServiceListener;

import org.json.JSONException;
import org.json.JSONObject;

/** An event or alarm sent to the alarm handler. */
public class EventPacket {

    /**
     * Not serialized; it is only used to report the send result, and null means nobody is told.
     */
    private final SendPacketServiceListener listener;
    private final long time;
    private final String event;
    private final int packetId;
    private final int seq;
    private final String code;
    private final String imei;
    private final String lat;
    private final String lon;
    private final String accuracy;
    private final String status;
    private final int battery;
    private final int speed;
    private final String zone;
    private final String data1;
    private final String data2;
    private final String data3;
    private final String data4;
    private final String geoFlag;

    /**
     * All 19 arguments are positional and many are Strings, so swapping two adjacent ones compiles
     * silently. Shown callers pass "0" for unknown coordinates and "" for unused data fields.
     */
    public EventPacket(SendPacketServiceListener listener, long time, String event, int packetId, int seq, String code,
                       String imei, String lat, String lon, String accuracy, String status, int battery, int speed,
                       String zone, String data1, String data2, String data3, String data4, String geoFlag) {
        this.listener = listener;
        this.time = time;
        this.event = event;
        this.packetId = packetId;
        this.seq = seq;
        this.code = code;
        this.imei = imei;
        this.lat = lat;
        this.lon = lon;
        this.accuracy = accuracy;
        this.status = status;
        this.battery = battery;
        this.speed = speed;
        this.zone = zone;
        this.data1 = data1;
        this.data2 = data2;
        this.data3 = data3;
        this.data4 = data4;
        this.geoFlag = geoFlag;
    }

    public SendPacketServiceListener getListener() {
        return listener;
    }

    public int getPacketId() {
        return packetId;
    }

    /**
     * Every field except the listener becomes a key of the same name, with numbers kept as JSON
     * numbers and coordinates kept as strings. A null String field makes JSONObject.put drop that
     * key, so the key is missing rather than set to null.
     */
    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        // The keys are non-null literals and no value is a double, so put cannot fail here. The
        // catch only satisfies the checked exception.
        try {
            json.put("time", time);
            json.put("event", event);
            json.put("packetId", packetId);
            json.put("seq", seq);
            json.put("code", code);
            json.put("imei", imei);
            json.put("lat", lat);
            json.put("lon", lon);
            json.put("accuracy", accuracy);
            json.put("status", status);
            json.put("battery", battery);
            json.put("speed", speed);
            json.put("zone", zone);
            json.put("data1", data1);
            json.put("data2", data2);
            json.put("data3", data3);
            json.put("data4", data4);
            json.put("geoFlag", geoFlag);
        } catch (JSONException ignored) {
        }
        return json;
    }
}
