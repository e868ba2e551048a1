package com.renvatro.android.smartpanicsNG.domain;

import org.json.JSONObject;

/**
 * Last tracked position of a device: one row of /Rest/search/p_posicionesSP
 * (keys sp_rLatitud, sp_rLongitud; numbers or numeric strings).
 */
public class PosicionSeguimiento {
	private double latitud;
	private double longitud;

	/** Returns false when the row has no usable coordinates. */
	public boolean parseJson(JSONObject row) {
		latitud = row.optDouble("sp_rLatitud", Double.NaN);
		longitud = row.optDouble("sp_rLongitud", Double.NaN);
		if (Double.isNaN(latitud) || Double.isNaN(longitud)) return false;
		return latitud != 0 || longitud != 0;
	}

	public double getLatitud() {
		return latitud;
	}

	public double getLongitud() {
		return longitud;
	}
}
