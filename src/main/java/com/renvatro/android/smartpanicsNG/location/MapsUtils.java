package com.renvatro.android.smartpanicsNG.location;

import com.google.android.gms.maps.model.LatLng;
import com.renvatro.android.smartpanicsNG.application.RenvaTroApplication;

import java.util.List;

public class MapsUtils {

	private static final double EARTH_RADIUS_M = 6371000d;

	/**
	 * "V" when the circle (centre, radius in metres) lies inside the dealer coverage polygon, else
	 * "I". A dealer without a coverage polygon (fewer than 3 points) covers everywhere: "V".
	 */
	public static String isValidLocation(double latitude, double longitude, float radius) {
		List<LatLng> polygon = RenvaTroApplication.getAppGlobalData().getGeocercaDealer().getGeocercaCoords();
		if (polygon.size() < 3) return "V";
		if (!contains(polygon, latitude, longitude)) return "I";
		for (int i = 0; i < polygon.size(); i++) {
			LatLng a = polygon.get(i);
			LatLng b = polygon.get((i + 1) % polygon.size());
			if (distanceToSegment(latitude, longitude, a, b) < radius) return "I";
		}
		return "V";
	}

	/** Ray casting in lat/lng. */
	private static boolean contains(List<LatLng> polygon, double lat, double lng) {
		boolean inside = false;
		for (int i = 0, j = polygon.size() - 1; i < polygon.size(); j = i++) {
			LatLng pi = polygon.get(i);
			LatLng pj = polygon.get(j);
			if ((pi.latitude > lat) != (pj.latitude > lat)
					&& lng < (pj.longitude - pi.longitude) * (lat - pi.latitude) / (pj.latitude - pi.latitude) + pi.longitude) {
				inside = !inside;
			}
		}
		return inside;
	}

	/** Metres from the point to segment ab, on a local flat projection around the point. */
	private static double distanceToSegment(double lat, double lng, LatLng a, LatLng b) {
		double cos = Math.cos(Math.toRadians(lat));
		double ax = Math.toRadians(a.longitude - lng) * cos * EARTH_RADIUS_M;
		double ay = Math.toRadians(a.latitude - lat) * EARTH_RADIUS_M;
		double bx = Math.toRadians(b.longitude - lng) * cos * EARTH_RADIUS_M;
		double by = Math.toRadians(b.latitude - lat) * EARTH_RADIUS_M;
		double dx = bx - ax;
		double dy = by - ay;
		double lengthSq = dx * dx + dy * dy;
		double t = lengthSq == 0 ? 0 : Math.max(0, Math.min(1, -(ax * dx + ay * dy) / lengthSq));
		return Math.hypot(ax + t * dx, ay + t * dy);
	}
}
