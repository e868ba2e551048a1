package com.renvatro.android.smartpanicsNG.domain;

import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.List;

/**
 * The dealer's coverage area: a polygon of coordinates (empty when the dealer has none).
 */
public class GeocercaDealer {
	private List<LatLng> geocercaCoords = new ArrayList<>();

	public List<LatLng> getGeocercaCoords() {
		if (geocercaCoords == null) geocercaCoords = new ArrayList<>();
		return geocercaCoords;
	}

	public void setGeocercaCoords(List<LatLng> geocercaCoords) {
		this.geocercaCoords = geocercaCoords;
	}
}
