/*
 * Device record that Gson can fill through the SerializedName keys, or that parseJson can fill
 * from an org.json object using the same key names. parseJson overwrites every field and returns
 * this, so it can be chained onto construction. The integer flags and limits are plain ints with
 * no range checks.
 */
package com.renvatro.android.smartpanicsNG.domain;

import com.google.gson.annotations.SerializedName;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The user's device record on the server (the "smartPanic" of the login answer).
 */
public class SmartPanic {
    @SerializedName("id")
    private int id;
    @SerializedName("nombre")
    private String nombre;
    @SerializedName("telefono")
    private String telefono;
    @SerializedName("imei")
    private String imei;
    @SerializedName("awccUser")
    private String awccUser;
    @SerializedName("trackingEnabled")
    private int trackingEnabled;
    @SerializedName("trackingDistance")
    private int trackingDistance;
    @SerializedName("trackingTime")
    private int trackingTime;
    @SerializedName("groupEnabled")
    private int groupEnabled;
    @SerializedName("groupMax")
    private int groupMax;
    @SerializedName("btnHomePanico")
    private int btnHomePanico;
    @SerializedName("btnHomeAsistencia")
    private int btnHomeAsistencia;
    @SerializedName("btnHomeFuego")
    private int btnHomeFuego;
    @SerializedName("btnHomeEnCamino")
    private int btnHomeEnCamino;

    /**
     * Only nombre is required: getString throws JSONException when the key is missing, while every
     * other key falls back through an opt method.
     */
    public SmartPanic parseJson(JSONObject json) throws JSONException {
        // optInt gives 0 for a missing or non-numeric value and also parses numeric strings, so
        // "5" reads as 5.
        id = json.optInt("id");
        nombre = json.getString("nombre");
        // optString gives "" rather than null for a missing key, whereas a Gson-filled object
        // would keep null for the same key.
        telefono = json.optString("telefono");
        imei = json.optString("imei");
        awccUser = json.optString("awccUser");
        trackingEnabled = json.optInt("trackingEnabled");
        trackingDistance = json.optInt("trackingDistance");
        trackingTime = json.optInt("trackingTime");
        groupEnabled = json.optInt("groupEnabled");
        groupMax = json.optInt("groupMax");
        btnHomePanico = json.optInt("btnHomePanico");
        btnHomeAsistencia = json.optInt("btnHomeAsistencia");
        btnHomeFuego = json.optInt("btnHomeFuego");
        btnHomeEnCamino = json.optInt("btnHomeEnCamino");
        return this;
    }

    public int getId() {
        return id;
    }

    public String getNombre() {
        return nombre;
    }

    public String getTelefono() {
        return telefono;
    }

    public String getImei() {
        return imei;
    }

    public String getAwccUser() {
        return awccUser;
    }

    public int getTrackingEnabled() {
        return trackingEnabled;
    }

    public int getTrackingDistance() {
        return trackingDistance;
    }

    public int getTrackingTime() {
        return trackingTime;
    }

    public int getGroupEnabled() {
        return groupEnabled;
    }

    public int getGroupMax() {
        return groupMax;
    }

    public int getBtnHomePanico() {
        return btnHomePanico;
    }

    public int getBtnHomeAsistencia() {
        return btnHomeAsistencia;
    }

    public int getBtnHomeFuego() {
        return btnHomeFuego;
    }

    public int getBtnHomeEnCamino() {
        return btnHomeEnCamino;
    }
}
