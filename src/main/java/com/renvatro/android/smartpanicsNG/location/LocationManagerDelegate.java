/*
 * Receives the single fix from CustomLocationManager; longitude precedes latitude.
 */
package com.renvatro.android.smartpanicsNG.location;

public interface LocationManagerDelegate {
	void locationManagerFinishedWithCoords(CustomLocationManager locationManager, Double longitude, Double latitude, float accuracy, String provider, float speed, float altitude);
}
