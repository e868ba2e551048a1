/*
 * Gson fills this geofence model from list rows, and toJson and toJsonPolygon turn it into request
 * bodies. toJsonPolygon writes only the identity keys id, nombre, imei and geoType. toJson starts
 * from that object, adds the circle keys and writes tipo as the circle constant.
 */
package com.renvatro.android.smartpanicsNG.domain;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A tracked-device (IMEI) geofence of /rest/smarttrackgeofense. Gson reads the list rows with the
 * same keys that toJson() writes.
 */
public class Geocerca {
	public static final String TYPE_CIRCLE = "circle";
	public static final String TYPE_POLYGON = "polygon";

	/**
	 * Gson uses the implicit no-arg constructor, so a row that lacks a key keeps these defaults.
	 */
	private String id = "-1";
	private String nombre = "";
	private double latitud;
	private double longitud;
	private long radio;
	private int enabled;
	private String imei = "";
	private String geoType = "X";
	private String tipo = TYPE_CIRCLE;
	/**
	 * path has no setter, so only Gson can fill it from a row.
	 */
	private String path;

	public JSONObject toJson() {
		JSONObject json = toJsonPolygon();
		// JSONObject.put throws only for non-finite numbers, so a NaN latitude skips the keys
		// after it and a partly filled object is returned.
		try {
			json.put("tipo", TYPE_CIRCLE);
			json.put("latitud", latitud);
			json.put("longitud", longitud);
			json.put("radio", radio);
			json.put("enabled", enabled);
		} catch (JSONException ignored) {
		}
		return json;
	}

	public JSONObject toJsonPolygon() {
		JSONObject json = new JSONObject();
		try {
			json.put("id", id);
			json.put("nombre", nombre);
			json.put("imei", imei);
			json.put("geoType", geoType);
		} catch (JSONException ignored) {
		}
		return json;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getNombre() {
		return nombre;
	}

	public void setNombre(String nombre) {
		this.nombre = nombre;
	}

	public double getLatitud() {
		return latitud;
	}

	public void setLatitud(double latitud) {
		this.latitud = latitud;
	}

	public double getLongitud() {
		return longitud;
	}

	public void setLongitud(double longitud) {
		this.longitud = longitud;
	}

	public long getRadio() {
		return radio;
	}

	public void setRadio(long radio) {
		this.radio = radio;
	}

	public int getEnabled() {
		return enabled;
	}

	public void setEnabled(int enabled) {
		this.enabled = enabled;
	}

	public String getImei() {
		return imei;
	}

	public void setImei(String imei) {
		this.imei = imei;
	}

	public String getGeoType() {
		return geoType;
	}

	public void setGeoType(String geoType) {
		this.geoType = geoType;
	}

	/** "circle" or "polygon". */
	public String getTipo() {
		// A row with an explicit null tipo still reads as a circle.
		return tipo == null ? TYPE_CIRCLE : tipo;
	}

	/** Polygon points as a JSON array [{"lat":..,"lng":..},...]; null for circles. */
	public String getPath() {
		return path;
	}
}
