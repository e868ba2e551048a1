/*
 * Requests location updates from one provider and stops after the first fix. It passes that fix's
 * coordinates, accuracy, provider, speed and altitude to the delegate. A static factory builds an
 * instance with an optional id and starts it on the application context, and updates arrive on the
 * main looper. GPS is used only with fine permission and when it is enabled; otherwise the network
 * provider is used if enabled. When permission, the service or a provider is missing, it logs a
 * warning and the delegate is never called.
 */
package com.renvatro.android.smartpanicsNG.location;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Looper;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import com.renvatro.android.smartpanicsNG.application.RenvaTroApplication;

/**
 * Gets one location fix from the platform LocationManager and hands it to the delegate on the
 * main thread. Without location permission or an enabled provider no fix is delivered.
 */
public class CustomLocationManager implements LocationListener {

	private static final String TAG = CustomLocationManager.class.getSimpleName();

	private final LocationManagerDelegate delegate;
	private final String id;
	private LocationManager locationManager;

	private CustomLocationManager(LocationManagerDelegate delegate, String id) {
		this.delegate = delegate;
		this.id = id;
	}

	public static CustomLocationManager startRetrievingCurrentLocationWithDelegate(LocationManagerDelegate delegate) {
		return startRetrievingCurrentLocationWithDelegate(delegate, null);
	}

	/** id is handed back through {@link #getId()}. */
	public static CustomLocationManager startRetrievingCurrentLocationWithDelegate(LocationManagerDelegate delegate, String id) {
		CustomLocationManager manager = new CustomLocationManager(delegate, id);
		manager.start(RenvaTroApplication.getAppContext());
		return manager;
	}

	public String getId() {
		return id;
	}

	@SuppressLint("MissingPermission")
	private void start(Context context) {
		boolean fine = ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;
		boolean coarse = ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED;
		locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		// Either permission is enough to continue; with only coarse permission the code falls
		// through to the network provider below.
		if (locationManager == null || (!fine && !coarse)) {
			Log.w(TAG, "no location permission or service");
			return;
		}

		String provider = null;
		if (fine && locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
			provider = LocationManager.GPS_PROVIDER;
		} else if (locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
			provider = LocationManager.NETWORK_PROVIDER;
		}
		if (provider == null) {
			Log.w(TAG, "no location provider enabled");
			return;
		}
		// Zero interval and zero distance ask for the earliest fix; the listener is removed on the
		// first one.
		locationManager.requestLocationUpdates(provider, 0L, 0f, this, Looper.getMainLooper());
	}

	@Override
	public void onLocationChanged(@NonNull Location location) {
		// Unregistering before calling the delegate makes this a one-shot request.
		locationManager.removeUpdates(this);
		if (delegate != null) {
			// Longitude comes before latitude in the delegate's argument order; altitude is
			// narrowed from double to float.
			delegate.locationManagerFinishedWithCoords(this, location.getLongitude(), location.getLatitude(),
					location.getAccuracy(), location.getProvider(), location.getSpeed(), (float) location.getAltitude());
		}
	}
}
